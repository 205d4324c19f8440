/*
 * Builds a dynamically rendered ad view: callers configure it through the chained
 * DynamicRenderBuilder setters, then call load. load registers a callback on the TemplateLoader
 * and hands it one JSON string that combines the extra info (with device and config data added),
 * the ad model's JSON and SDK info. When the loader reports a StyleNode tree, the callback moves
 * to the main thread, where renderTemplate turns the tree into widgets via DynamicWidgetFactory,
 * attaches them to the DynamicRootView made in the constructor, and reports success or failure
 * through that root view. Setters should run before load, since buildRenderJson reads adModel,
 * adId and extraInfo while load runs.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.render;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.cache2.AdRequestParams;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.core.dynamic.interfaces.RenderCallback;
import com.bytedance.sdk.openadsdk.core.dynamic.interfaces.DynamicRenderBuilder;
import com.bytedance.sdk.openadsdk.core.dynamic.template.TemplateLoader;
import com.bytedance.sdk.openadsdk.core.dynamic.info.AdInfoJson;
import com.bytedance.sdk.openadsdk.core.dynamic.info.SdkInfoJson;
import com.bytedance.sdk.openadsdk.core.dynamic.info.StyleNode;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicBaseWidget;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicBaseWidgetImp;
import com.bytedance.sdk.openadsdk.core.dynamic.dynamicview.DynamicRootView;
import com.bytedance.sdk.openadsdk.core.nativeexpress.RenderListener;
import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.widget.webview.SSWebView;
import com.bytedance.sdk.openadsdk.utils.SdkUtils;

import java.util.List;

import org.json.JSONObject;

public class DynamicRenderer implements DynamicRenderBuilder {

    private TemplateLoader loader;

    private AdInfo adModel;

    private Context context;

    private DynamicRootView rootView;

    private JSONObject extraInfo;

    private int renderType;

    private String adId;

    private String templateName;

    private String templateId;

    public DynamicRenderer(Context context) {
        this.context = context;
        // The root view and loader are created once per renderer and reused by every load; the
        // root view carries the render listener and delivers the results.
        rootView = new DynamicRootView(this.context);
        loader = new TemplateLoader(context);
    }

    @Override
    public DynamicRenderBuilder setAdModel(AdInfo model) {
        this.adModel = model;
        return this;
    }

    public DynamicRenderBuilder setWebView(SSWebView webView) {
        return this;
    }

    @Override
    public DynamicRenderBuilder setAdId(String adId) {
        this.adId = adId;
        return this;
    }

    @Override
    public DynamicRenderBuilder setRequestParams(AdRequestParams params) {
        return this;
    }

    public DynamicRootView getRootView() {
        return rootView;
    }

    @Override
    public DynamicRenderBuilder setRenderListener(RenderListener l) {
        // The listener goes straight onto the root view instead of being stored here, because
        // renderTemplate reports outcomes through rootView.notifyRenderSuccess and
        // notifyRenderFail.
        rootView.setRenderListener(l);
        return this;
    }

    @Override
    public DynamicRenderBuilder setTemplateName(String templateName) {
        this.templateName = templateName;
        return this;
    }

    @Override
    public DynamicRenderBuilder setTemplateId(String templateId) {
        this.templateId = templateId;
        return this;
    }

    @Override
    public DynamicRenderBuilder setRenderType(int renderType) {
        this.renderType = renderType;
        return this;
    }

    @Override
    public DynamicRenderBuilder clearWebView(SSWebView webView) {
        return this;
    }

    public void load() {
        // The callback is set before render is called so it is in place when rendering starts;
        // each load replaces it with a fresh one.
        loader.setRenderCallback(new RenderCallback() {
            @Override
            public void onRenderSuccess(StyleNode tree) {
                // Widgets must be built on the main thread.
                Handler uiHandler = new Handler(Looper.getMainLooper());
                // A new main-looper Handler is made per result, so renderTemplate runs later on
                // the main thread rather than inside the loader's callback.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        renderTemplate(tree);
                    }
                });
            }
        });
        loader.render(buildRenderJson());
    }

    private String buildRenderJson() {
        JSONObject obj = new JSONObject();
        try {
            // Device data is written into the caller's own extraInfo object, so the JSONObject
            // passed to setExtraInfo is changed by load. When extraInfo is null no device data is
            // added, and putting that null leaves its key out of obj.
            if (extraInfo != null) {
                extraInfo.put(decodeString("").intern(), buildDeviceJson());
            }
            obj.put(decodeString("").intern(), extraInfo);
            // Any exception from here on skips the remaining puts; the empty catch keeps what was
            // already added, and render still receives that partial JSON.
            JSONObject adInfoJson = new AdInfoJson(adModel).toJson();
            obj.put(decodeString("").intern(), adInfoJson);
            JSONObject sdkInfo = new SdkInfoJson().toJson();
            obj.put(decodeString("").intern(), sdkInfo);
        } catch (Exception e) {

        }
        return obj.toString();
    }

    private JSONObject buildDeviceJson() {
        JSONObject obj = new JSONObject();
        // Without a config manager the object stays empty; with one, the ad ID is turned into a
        // platform code that keys every lookup, passed as a string for the mode and flag checks
        // and as an int for the enabled check.
        if (AppContext2.getAdConfigManager() != null) {
            try {
                int codeId = SdkUtils.getPlatformCode(adId);
                int mobileMode = AppContext2.getAdConfigManager().getBannerMode(String.valueOf(codeId));
                boolean privacyAllow = AppContext2.getAdConfigManager().isCodeFlagOn(String.valueOf(codeId));
                boolean activeDSP = AppContext2.getAdConfigManager().isCodeEnabledById(codeId);
                obj.put(decodeString("").intern(), activeDSP);
                obj.put(decodeString("").intern(), mobileMode);
                obj.put(decodeString("").intern(), privacyAllow);
                // A null adModel falls back to false and 0, so these two entries are still
                // written.
                obj.put(decodeString("").intern(),
                        adModel == null ? false : adModel.isCloseTypeEnabled());
                obj.put(decodeString("").intern(), adModel == null ? 0 : adModel.getRefreshInterval());
            } catch (Exception e) {
            }
        }
        return obj;
    }

    @Override
    public DynamicRenderBuilder setExtraInfo(JSONObject props) {
        this.extraInfo = props;
        return this;
    }

    private void renderTemplate(StyleNode rootNode) {
        // A null tree from the loader counts as a failed render, so the listener hears of a
        // failure rather than nothing.
        if (rootNode == null) {
            rootView.notifyRenderFail();
            return;
        }
        try {
            // The root widget is built from the root node itself, then buildWidgetTree adds its
            // descendants; the tree is attached and success is reported only after the whole build
            // finishes, and any exception during it reports failure instead.
            DynamicBaseWidgetImp root = new DynamicBaseWidgetImp(context, rootView, rootNode);
            buildWidgetTree(rootNode, root);
            rootView.setDynamicBaseWidget(root);
            rootView.notifyRenderSuccess();
        } catch (Exception e) {
            rootView.notifyRenderFail();
        }
    }

    /**
     * Walks the style tree depth first: each child's subtree is built before that child is added
     * to its parent, so a widget is complete when attached. Null child nodes are skipped, and when
     * the factory returns null for a child, none of that child's descendants are built because the
     * recursive call returns at once.
     */
    private void buildWidgetTree(StyleNode node, DynamicBaseWidget widget) {
        if (node == null || widget == null) {
            return;
        }
        List<StyleNode> children = node.getChildren();
        if (children == null || children.size() <= 0) {
            return;
        }
        for (StyleNode sNode : node.getChildren()) {
            if (sNode == null) {
                continue;
            }
            DynamicBaseWidget sWidget = DynamicWidgetFactory.createWidget(context, rootView, sNode);
            buildWidgetTree(sNode, sWidget);
            widget.addChildWidget(sWidget);
        }
    }

    // Decodes an encoded string literal with a per-position XOR key.
    private static String decodeString(String keyBase) {
        StringBuilder decodesBuilder = new StringBuilder();
        char[] chars = keyBase.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decodesBuilder.append((char) (chars[i] ^ (char) 0x36b74));
                    break;
                case 1:
                    decodesBuilder.append((char) (chars[i] ^ (char) 0x582b47a2));
                    break;
                case 2:
                    decodesBuilder.append((char) (chars[i] ^ (char) 0x50d11303));
                    break;
                default:
                    decodesBuilder.append((char) (~chars[i]));
            }
        }
        return decodesBuilder.toString();
    }
}
