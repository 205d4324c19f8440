/*
 * Decodes the whole body as UTF-8 whatever its declared type. It is wrapped with cache data that
 * HeaderParser.parseCacheHeaders takes from the response.
 */
package com.umeng.download.pro;

import java.nio.charset.StandardCharsets;

/** A request whose result is the body as text. */
public class StringRequest extends RequestInfo<String> {

    public StringRequest(int method, String url, HttpResponse.ResponseListener<String> listener) {
        super(method, url, listener);
    }

    @Override
    protected HttpResponse<String> parseNetworkResponse(NetworkResponse response) {
        return HttpResponse.success(new String(response.data, StandardCharsets.UTF_8), HeaderParser.parseCacheHeaders(response));
    }
}
