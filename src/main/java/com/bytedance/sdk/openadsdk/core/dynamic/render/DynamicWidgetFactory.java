/*
 * Maps a StyleNode to the widget that renders it, picking the widget class from the style's type
 * code and passing the same context, root view and node to its constructor. DynamicRenderer's
 * buildWidgetTree calls it once per non-null child node while building the widget tree.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.render;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.dynamic.info.StyleNode;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicBaseWidget;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicBaseWidgetImp;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicButton;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicDislike;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicImageView;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicLogoAd;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicLogoUnion;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicRootView;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicTextView;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicVideoView;

public class DynamicWidgetFactory {

    public static DynamicBaseWidget createWidget(Context context,
            DynamicRootView view, StyleNode node) {
        // Starts as null, so every early exit and every unmatched type code returns null.
        DynamicBaseWidgetImp widget = null;
        // A null context, root view, node or style yields null without building anything; callers
        // have to cope with that null.
        if (context == null || view == null) {
            return widget;
        }
        if (node == null || node.getStyle() == null) {
            return widget;
        }
        // The style's type code selects the widget class.
        switch (node.getStyle().getTypeCode()) {
            // Only codes 0 through 7 are matched; any other code leaves widget null, so a code of
            // 8, for example, produces no widget.
            case 0:
                widget = new DynamicTextView(context, view, node);
                break;
            case 1:
                widget = new DynamicImageView(context, view, node);
                break;
            case 2:
                widget = new DynamicButton(context, view, node);
                break;
            case 3:
                widget = new DynamicDislike(context, view, node);
                break;
            case 4:
                widget = new DynamicLogoAd(context, view, node);
                break;
            case 5:
                widget = new DynamicLogoUnion(context, view, node);
                break;
            case 6:
                // Code 6 gets the generic base widget, the same class DynamicRenderer uses for the
                // root.
                widget = new DynamicBaseWidgetImp(context, view, node);
                break;
            case 7:
                // The last case needs no break because nothing follows it in the switch.
                widget = new DynamicVideoView(context, view, node);
        }
        return widget;
    }

    // Decodes an encoded string literal with a per-position XOR key.
    private static String decodeString(String keyBase) {
        StringBuilder decodesBuilder = new StringBuilder();
        char[] chars = keyBase.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decodesBuilder.append((char) (chars[i] ^ (char) 0x49f42));
                    break;
                case 1:
                    decodesBuilder.append((char) (chars[i] ^ (char) 0x59c32687));
                    break;
                case 2:
                    decodesBuilder.append((char) (chars[i] ^ (char) 0x467097f2));
                    break;
                default:
                    decodesBuilder.append((char) (~chars[i]));
            }
        }
        return decodesBuilder.toString();
    }
}
