package com.bytedance.sdk.openadsdk.proxy.net;

import java.util.Map;

/** What the proxy keeps of an exchange: the request's headers as sent and the response's headers. */
public class ResponseMeta {

    public final String requestHeader;
    public final Map<String, String> responseHeaders;

    public ResponseMeta(String requestHeader, Map<String, String> responseHeaders) {
        this.requestHeader = requestHeader;
        this.responseHeaders = responseHeaders;
    }
}
