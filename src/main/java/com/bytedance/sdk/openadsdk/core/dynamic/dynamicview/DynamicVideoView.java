/*
 * Builds a dynamic ad widget holding a single empty FrameLayout that fills it. Nothing in this
 * class starts or plays a video.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.dynamicview;

import android.content.Context;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.core.dynamic.info.StyleNode;

/** The box that a dynamic ad's video plays in. */
public class DynamicVideoView extends DynamicBaseWidgetImp {

    public DynamicVideoView(Context context, DynamicRootView rootView, StyleNode node) {
        super(context, rootView, node);
        FrameLayout view = new FrameLayout(context);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
