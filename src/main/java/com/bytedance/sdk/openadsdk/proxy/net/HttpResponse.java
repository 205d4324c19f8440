package com.bytedance.sdk.openadsdk.proxy.net;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** A response that the video proxy got from the network, over okhttp's. */
public class HttpResponse {

    private final Response response;

    public HttpResponse(Response response) {
        this.response = response;
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public int getStatusCode() {
        return response.code();
    }

    public String getMessage() {
        return response.message();
    }

    public String getProtocol() {
        return response.protocol().toString();
    }

    public String getHeader(String name, String defaultValue) {
        return response.header(name, defaultValue);
    }

    /** @return the response's headers, the last value of each name */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new LinkedHashMap<>();
        for (String name : response.headers().names()) {
            headers.put(name, response.header(name));
        }
        return headers;
    }

    public ResponseBody getBody() {
        return response.body();
    }

    /** @return the request's headers as sent, and the response's */
    public ResponseMeta getMeta() {
        return new ResponseMeta(response.request().headers().toString(), getHeaders());
    }
}
