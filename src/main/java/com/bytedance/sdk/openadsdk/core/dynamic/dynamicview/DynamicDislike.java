package com.bytedance.sdk.openadsdk.core.dynamic.dynamicview;

import android.content.Context;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.core.dynamic.info.StyleNode;

/** The control with which the user says they do not like the ad. */
public class DynamicDislike extends DynamicBaseWidgetImp {

    public DynamicDislike(Context context, DynamicRootView rootView, StyleNode node) {
        super(context, rootView, node);
        TextView view = new TextView(context);
        view.setText("\u00d7");
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
