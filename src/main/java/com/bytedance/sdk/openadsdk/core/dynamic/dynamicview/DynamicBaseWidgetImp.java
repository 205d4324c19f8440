package com.bytedance.sdk.openadsdk.core.dynamic.dynamicview;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.dynamic.info.StyleNode;

/** A plain widget of a dynamic ad: a box that holds the widgets of its node's children. */
public class DynamicBaseWidgetImp extends DynamicBaseWidget {

    public DynamicBaseWidgetImp(Context context, DynamicRootView rootView, StyleNode node) {
        super(context, rootView, node);
    }
}
