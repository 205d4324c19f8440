/*
 * Adds a Button that fills the widget's node-sized box and shows the button text from the node's
 * style.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.dynamicview;

import android.content.Context;
import android.widget.Button;

import com.bytedance.sdk.openadsdk.core.dynamic.info.StyleNode;

/** The call-to-action button of a dynamic ad, with its button text. */
public class DynamicButton extends DynamicBaseWidgetImp {

    public DynamicButton(Context context, DynamicRootView rootView, StyleNode node) {
        super(context, rootView, node);
        Button view = new Button(context);
        // A node without a style gives null here, and the button shows no text.
        view.setText(style() == null ? null : style().getButtonText());
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
