package com.umeng.download.pro;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the extra JSON that an ad's download carries into the downloader. */
public final class JsonBuilder {

    private JsonBuilder() {
    }

    public static String buildJson(String adId, String appName, boolean interactive, String type) {
        JSONObject json = new JSONObject();
        try {
            json.put("ad_id", adId);
            json.put("app_name", appName);
            json.put("interactive", interactive);
            json.put("type", type);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
