/*
 * Adds an ImageView that fills the widget's node-sized box. The constructor sets no image on it,
 * so it starts empty.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.dynamicview;

import android.content.Context;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.core.dynamic.info.StyleNode;

/** The image box of a dynamic ad. */
public class DynamicImageView extends DynamicBaseWidgetImp {

    public DynamicImageView(Context context, DynamicRootView rootView, StyleNode node) {
        super(context, rootView, node);
        ImageView view = new ImageView(context);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
