package com.bytedance.sdk.openadsdk.webrule;

/** Where a call comes from: the page's URL. */
public class JsRequestContext {

    public final String url;

    JsRequestContext(String url) {
        this.url = url;
    }
}
