package com.bytedance.sdk.openadsdk.core.dynamic.dynamicview;

import android.content.Context;
import android.widget.FrameLayout;

/** The root of a dynamic ad's view tree, which the template's widgets are laid out in. */
public class DynamicRootView extends FrameLayout {

    public DynamicRootView(Context context) {
        super(context);
    }
}
