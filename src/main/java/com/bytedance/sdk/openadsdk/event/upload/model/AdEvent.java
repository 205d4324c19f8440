package com.bytedance.sdk.openadsdk.event.upload.model;

import com.bytedance.sdk.openadsdk.cache2.CacheItem;

import org.json.JSONException;
import org.json.JSONObject;

/** One ad event of the event log: its name, which is its key in the log, and its payload. */
public class AdEvent implements CacheItem<AdEvent> {

    public final String name;
    public final JSONObject payload;

    public AdEvent(String name, JSONObject payload) {
        this.name = name;
        this.payload = payload;
    }

    @Override
    public String getKey() {
        return name;
    }

    /** @return the event as the text that crosses to the provider's process, which fromJson reads back */
    public String getPayload() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("payload", payload);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /** @return the event that getPayload wrote, or null when the text is no event */
    public static AdEvent fromJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            return new AdEvent(json.getString("name"), json.optJSONObject("payload"));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
