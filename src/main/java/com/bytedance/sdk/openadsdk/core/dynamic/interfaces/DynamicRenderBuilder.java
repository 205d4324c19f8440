/*
 * Each setter returns the builder, so a render's ad, ids, request parameters, listener, template,
 * render type and extra properties can be set in one chained expression.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.interfaces;

import com.bytedance.sdk.openadsdk.cache2.AdRequestParams;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.core.nativeexpress.RenderListener;
import com.bytedance.sdk.openadsdk.core.widget.webview.SSWebView;

import org.json.JSONObject;

/** Sets up the render of a dynamic ad: the ad, its template and who hears the outcome. */
public interface DynamicRenderBuilder {

    DynamicRenderBuilder setAdModel(AdInfo model);

    DynamicRenderBuilder setAdId(String adId);

    DynamicRenderBuilder setRequestParams(AdRequestParams params);

    DynamicRenderBuilder setRenderListener(RenderListener listener);

    DynamicRenderBuilder setTemplateName(String templateName);

    DynamicRenderBuilder setTemplateId(String templateId);

    DynamicRenderBuilder setRenderType(int renderType);

    /**
     * Returns the builder like the setters do, so clearing a web view can sit in the same chain.
     */
    DynamicRenderBuilder clearWebView(SSWebView webView);

    DynamicRenderBuilder setExtraInfo(JSONObject props);
}
