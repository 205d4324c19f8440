package com.bytedance.sdk.openadsdk.parser.json;

import org.json.JSONException;
import org.json.JSONObject;

/** Parses JSON text that a page hands over. */
public final class JsonParser {

    private JsonParser() {
    }

    public static JSONObject parse(String json) throws JSONException {
        return new JSONObject(json);
    }
}
