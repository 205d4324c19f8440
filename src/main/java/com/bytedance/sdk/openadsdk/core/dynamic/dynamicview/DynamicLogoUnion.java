/*
 * Adds a TextView that fills the widget's node-sized box and shows the brand name from the node's
 * style.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.dynamicview;

import android.content.Context;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.core.dynamic.info.StyleNode;

/** The brand mark of the ad's network: its brand name. */
public class DynamicLogoUnion extends DynamicBaseWidgetImp {

    public DynamicLogoUnion(Context context, DynamicRootView rootView, StyleNode node) {
        super(context, rootView, node);
        TextView view = new TextView(context);
        // A node without a style gives null here, and the view then shows no text.
        view.setText(style() == null ? null : style().getBrandName());
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
