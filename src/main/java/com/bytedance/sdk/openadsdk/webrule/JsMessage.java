package com.bytedance.sdk.openadsdk.webrule;

import org.json.JSONException;
import org.json.JSONObject;

/** A call from the page: the method, its parameters, and the page's function that takes the answer. */
public class JsMessage {

    public final String method;
    public final JSONObject params;
    public final String callbackName;

    JsMessage(String method, JSONObject params, String callbackName) {
        this.method = method;
        this.params = params;
        this.callbackName = callbackName;
    }

    /** @return the call that the page sent as {"method": ..., "params": {...}, "callback": ...} */
    static JsMessage parse(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        return new JsMessage(json.getString("method"), json.optJSONObject("params"), json.optString("callback", null));
    }
}
