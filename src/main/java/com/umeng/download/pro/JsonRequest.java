/*
 * Sends an optional JSONObject body as UTF-8 JSON and parses the answer's bytes as UTF-8 into a
 * JSONObject, giving the listener either result through HttpResponse.
 */
package com.umeng.download.pro;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** A request that POSTs a JSON object (a GET sends none) and whose result is the JSON object answered. */
public class JsonRequest extends RequestInfo<JSONObject> {

    private final JSONObject body;

    public JsonRequest(int method, String url, JSONObject body, HttpResponse.ResponseListener<JSONObject> listener) {
        super(method, url, listener);
        this.body = body;
    }

    @Override
    public byte[] getBody() {
        // A null body yields null, so the request carries no body bytes, even though the content
        // type stays JSON.
        return body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    protected HttpResponse<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return HttpResponse.success(new JSONObject(new String(response.data, StandardCharsets.UTF_8)),
                    HeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any exception, such as text that is not a JSON object, ends as a ParseError carrying
            // the exception message instead of propagating.
            return HttpResponse.error(new ParseError("not a JSON object: " + e.getMessage()));
        }
    }
}
