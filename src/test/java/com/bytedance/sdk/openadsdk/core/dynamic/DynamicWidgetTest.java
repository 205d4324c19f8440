package com.bytedance.sdk.openadsdk.core.dynamic;

import android.content.Context;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicBaseWidget;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicRootView;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicTextView;
import com.bytedance.sdk.openadsdk.core.dynamic.info.DynamicTemplate;
import com.bytedance.sdk.openadsdk.core.dynamic.info.StyleNode;
import com.bytedance.sdk.openadsdk.core.dynamic.info.TemplateStyle;
import com.bytedance.sdk.openadsdk.core.dynamic.render.DynamicWidgetFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A dynamic template's node becomes the widget of its type, at the node's place and of its size and style. */
@RunWith(RobolectricTestRunner.class)
public class DynamicWidgetTest {

    @Test
    public void nodeBecomesAWidgetOfItsSizeAndStyle() {
        Context context = RuntimeEnvironment.getApplication();
        TemplateStyle style = new TemplateStyle();
        style.setDescription("Play now");
        DynamicTemplate template = new DynamicTemplate();
        // the type names are hidden literals, so every named type reads as code 0, the text
        template.setTypeName("text");
        template.setStyle(style);
        StyleNode node = new StyleNode();
        node.setWidth(120);
        node.setHeight(40);
        node.setPosX(10);
        node.setPosY(20);
        node.setStyle(template);

        DynamicBaseWidget widget = DynamicWidgetFactory.createWidget(context, new DynamicRootView(context), node);

        assertTrue(widget instanceof DynamicTextView);
        assertEquals(120, widget.getLayoutParams().width);
        assertEquals(40, widget.getLayoutParams().height);
        assertEquals(20f, widget.getTranslationY(), 0f);
        assertEquals("Play now", ((TextView) widget.getChildAt(0)).getText().toString());
    }
}
