/*
 * Two tests of the dynamic view layer. The first builds a node by hand, with its style chained
 * through a template, and checks that DynamicWidgetFactory.createWidget makes a DynamicTextView.
 * That view must take the node's width and height as layout params, its y as translationY, and the
 * style's description as its first child's text. The second test has TemplateLoader fetch a
 * template JSON from a MockWebServer. It then calls DynamicRenderer.load and idles the main looper
 * until the RenderListener reports success, and checks that the root view was rendered with the
 * served size.
 */
package com.bytedance.sdk.openadsdk.core.dynamic;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicBaseWidget;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicRootView;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicTextView;
import com.bytedance.sdk.openadsdk.core.dynamic.info.DynamicTemplate;
import com.bytedance.sdk.openadsdk.core.dynamic.info.StyleNode;
import com.bytedance.sdk.openadsdk.core.dynamic.info.TemplateStyle;
import com.bytedance.sdk.openadsdk.core.dynamic.render.DynamicRenderer;
import com.bytedance.sdk.openadsdk.core.dynamic.render.DynamicWidgetFactory;
import com.bytedance.sdk.openadsdk.core.dynamic.template.TemplateLoader;
import com.bytedance.sdk.openadsdk.core.nativeexpress.RenderListener;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A dynamic template's node becomes the widget of its type, at the node's place and of its size and style; the
 * renderer builds the template's tree into its root view.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicWidgetTest {

    @Test
    public void nodeBecomesAWidgetOfItsSizeAndStyle() {
        Context context = RuntimeEnvironment.getApplication();
        TemplateStyle style = new TemplateStyle();
        // This text is expected to show up in the widget's inner TextView.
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
        // The chain runs node to template to style, and the factory reads the widget type and its
        // text through it.
        node.setStyle(template);

        // The node goes to the factory together with a new root view; the result is checked as a
        // standalone widget.
        DynamicBaseWidget widget = DynamicWidgetFactory.createWidget(context, new DynamicRootView(context), node);

        assertTrue(widget instanceof DynamicTextView);
        assertEquals(120, widget.getLayoutParams().width);
        assertEquals(40, widget.getLayoutParams().height);
        // posY 20 appears as a translationY of 20f, compared with a delta of 0.
        assertEquals(20f, widget.getTranslationY(), 0f);
        // The text sits in the widget's first child, not on the widget itself.
        assertEquals("Play now", ((TextView) widget.getChildAt(0)).getText().toString());
    }

    @Test
    public void rendererBuildsTheTemplatesTreeIntoItsRootView() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MockWebServer server = new MockWebServer();
        // the node's keys are hidden literals (""): its place and size all read the one value
        server.enqueue(new MockResponse().setBody("{\"\": 150}"));
        server.start();
        try {
            // takeRequest with no timeout blocks until the loader's request arrives, so the render
            // loop below starts after the fetch has been sent.
            TemplateLoader.load(server.url("/template.json").toString());
            server.takeRequest();
            DynamicRenderer renderer = new DynamicRenderer(context);
            // the extra info gets the device's facts, read by the slot's numeric code
            renderer.setExtraInfo(new JSONObject());
            // Collects the views passed to onRenderSuccess. The failure callback records nothing,
            // so only a success ends the loop.
            List<View> rendered = new ArrayList<>();
            renderer.setRenderListener(new RenderListener() {
                @Override
                public void onRenderSuccess(View view) {
                    rendered.add(view);
                }

                @Override
                public void onRenderFail() {
                }
            });
            // Up to 250 rounds of load, a 20 ms sleep and a main-looper idle, about 5 s. A round
            // that brings no success is followed by another load. If no round succeeds,
            // rendered.get(0) below throws.
            for (int i = 0; i < 250 && rendered.isEmpty(); i++) {
                renderer.load();
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(renderer.getRootView(), rendered.get(0));
            // 150 is the single value the server returned, read here as the first child's width.
            assertEquals(150, renderer.getRootView().getChildAt(0).getLayoutParams().width);
        } finally {
            // Shuts the per-test server even when an assertion fails.
            server.shutdown();
        }
    }
}
