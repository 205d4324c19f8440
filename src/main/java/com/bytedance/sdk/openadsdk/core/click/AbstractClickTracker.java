/*
 * Lets a subclass act on each touch click before the inherited ClickHandler logic runs.
 * onTouchClick calls onHandleClick with the down and up screen coordinates, then passes the same
 * values to the superclass.
 */
package com.bytedance.sdk.openadsdk.core.click;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.core.data.AdInfo;

/**
 * 点击时先交给子类的onHandleClick处理，再走父类的点击逻辑
 */
public abstract class AbstractClickTracker extends ClickHandler {


    public AbstractClickTracker(final Context context, final AdInfo info, final String traceTag,
                                final int fixedClickType) {
        super(context, info, traceTag, fixedClickType);
    }


    @Override
    public void onTouchClick(View v, int downRawX, int downRawY, int upRawX, int upRawY) {
        // The subclass hook runs first, so any state it sets is in place before the inherited
        // click handling reads it.
        onHandleClick(v, downRawX, downRawY, upRawX, upRawY);
        super.onTouchClick(v, downRawX, downRawY, upRawX, upRawY);
    }

    /**
     * 点击时先于父类处理调用
     */
    protected abstract void onHandleClick(View v, int downRawX, int downRawY, int upRawX, int upRawY);
}
