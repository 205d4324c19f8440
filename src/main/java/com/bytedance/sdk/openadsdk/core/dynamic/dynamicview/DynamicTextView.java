/*
 * Builds a dynamic ad widget that shows its style node's description in a TextView stretched to
 * fill the widget.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.dynamicview;

import android.content.Context;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.core.dynamic.info.StyleNode;

/** The text of a dynamic ad: its description. */
public class DynamicTextView extends DynamicBaseWidgetImp {

    public DynamicTextView(Context context, DynamicRootView rootView, StyleNode node) {
        super(context, rootView, node);
        TextView view = new TextView(context);
        // A node with no style passes null here, which a TextView shows as empty text.
        view.setText(style() == null ? null : style().getDescription());
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
