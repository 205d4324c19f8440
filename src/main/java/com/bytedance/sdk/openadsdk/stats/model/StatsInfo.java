package com.bytedance.sdk.openadsdk.stats.model;

import org.json.JSONObject;

/** One statistics record: its payload as JSON. */
public class StatsInfo {

    private final JSONObject payload;

    public StatsInfo(JSONObject payload) {
        this.payload = payload;
    }

    public JSONObject getPayload() {
        return payload;
    }
}
