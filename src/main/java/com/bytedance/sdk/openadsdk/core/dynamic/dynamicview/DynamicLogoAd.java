/*
 * Adds a TextView that fills the widget's node-sized box and always reads the fixed text "AD".
 */
package com.bytedance.sdk.openadsdk.core.dynamic.dynamicview;

import android.content.Context;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.core.dynamic.info.StyleNode;

/** The mark that tells the view is an ad. */
public class DynamicLogoAd extends DynamicBaseWidgetImp {

    public DynamicLogoAd(Context context, DynamicRootView rootView, StyleNode node) {
        super(context, rootView, node);
        TextView view = new TextView(context);
        // The label ignores the node's style, unlike the brand mark and the button text.
        view.setText("AD");
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
