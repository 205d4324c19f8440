package com.bytedance.sdk.openadsdk.core.dynamic.dynamicview;

import android.content.Context;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.core.dynamic.info.StyleNode;
import com.bytedance.sdk.openadsdk.core.dynamic.info.TemplateStyle;

/** A widget of a dynamic ad: a view at its node's position, of its node's size and its style's opacity. */
public abstract class DynamicBaseWidget extends FrameLayout {

    protected final DynamicRootView rootView;
    protected final StyleNode node;

    protected DynamicBaseWidget(Context context, DynamicRootView rootView, StyleNode node) {
        super(context);
        this.rootView = rootView;
        this.node = node;
        setLayoutParams(new LayoutParams((int) node.getWidth(), (int) node.getHeight()));
        setTranslationX(node.getPosX());
        setTranslationY(node.getPosY());
        TemplateStyle style = node.getStyle() == null ? null : node.getStyle().getStyle();
        if (style != null && style.getAlpha() > 0) {
            setAlpha(style.getAlpha());
        }
    }

    protected TemplateStyle style() {
        return node.getStyle() == null ? null : node.getStyle().getStyle();
    }

    /** Adds a child node's widget inside this one; a null widget (an unknown node type) adds nothing. */
    public void addChildWidget(DynamicBaseWidget child) {
        if (child != null) {
            addView(child);
        }
    }
}
