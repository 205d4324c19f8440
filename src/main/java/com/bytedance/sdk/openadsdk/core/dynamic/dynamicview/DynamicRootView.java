package com.bytedance.sdk.openadsdk.core.dynamic.dynamicview;

import android.content.Context;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.core.nativeexpress.RenderListener;

/** The root of a dynamic ad's view tree, which the template's widgets are laid out in. */
public class DynamicRootView extends FrameLayout {

    private RenderListener renderListener;

    public DynamicRootView(Context context) {
        super(context);
    }

    public void setRenderListener(RenderListener renderListener) {
        this.renderListener = renderListener;
    }

    /** Shows the template's root widget, in place of any earlier one. */
    public void setDynamicBaseWidget(DynamicBaseWidget widget) {
        removeAllViews();
        addView(widget);
    }

    public void notifyRenderSuccess() {
        if (renderListener != null) {
            renderListener.onRenderSuccess(this);
        }
    }

    public void notifyRenderFail() {
        if (renderListener != null) {
            renderListener.onRenderFail();
        }
    }
}
