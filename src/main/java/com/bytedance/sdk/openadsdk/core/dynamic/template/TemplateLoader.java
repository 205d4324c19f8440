package com.bytedance.sdk.openadsdk.core.dynamic.template;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.dynamic.info.StyleNode;
import com.bytedance.sdk.openadsdk.core.dynamic.interfaces.RenderCallback;
import com.bytedance.sdk.openadsdk.image.ConfigManager;
import com.umeng.download.pro.HttpResponse;
import com.umeng.download.pro.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches the dynamic ads' templates and keeps each by its URL. Its render is a plain stand-in for the template
 * engine: it does not lay a template out over the ad's data, but reads the template last fetched as the layout tree
 * that the engine would give (StyleNode's JSON).
 */
public class TemplateLoader {

    private static final Map<String, String> templates = new ConcurrentHashMap<>();

    private static volatile String latest;

    private RenderCallback renderCallback;

    public TemplateLoader(Context context) {
    }

    public void setRenderCallback(RenderCallback renderCallback) {
        this.renderCallback = renderCallback;
    }

    /** Renders the ad's data (the JSON of the renderer) and hands the layout tree, or null, to the callback. */
    public void render(String data) {
        StyleNode tree = null;
        if (latest != null) {
            try {
                tree = new StyleNode();
                StyleNode.parse(new JSONObject(latest), tree);
            } catch (JSONException e) {
                tree = null;
            }
        }
        if (renderCallback != null) {
            renderCallback.onRenderSuccess(tree);
        }
    }

    /** Fetches the template at the URL in the background, unless it is kept already. */
    public static void load(final String url) {
        if (TextUtils.isEmpty(url) || templates.containsKey(url)) {
            return;
        }
        new StringRequest(0, url, new HttpResponse.ResponseListener<String>() {
            @Override
            public void onSuccess(HttpResponse<String> response) {
                if (response.result != null) {
                    templates.put(url, response.result);
                    latest = response.result;
                }
            }

            @Override
            public void onFailure(HttpResponse<String> response) {
            }
        }).build(ConfigManager.getInstance(AppContext2.getContext()).getRequestQueue());
    }
}
