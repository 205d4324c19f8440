package com.bytedance.sdk.openadsdk.stats.model;

import org.json.JSONObject;

/** Statistics summed over a period: the result as JSON. */
public class StatsAggregate {

    private final JSONObject result;

    public StatsAggregate(JSONObject result) {
        this.result = result;
    }

    public JSONObject getResult() {
        return result;
    }
}
