package com.bytedance.sdk.openadsdk.core.config;

import org.json.JSONObject;

/** Takes the SDK settings that SettingsFetcher fetched: onData with them, onComplete when the fetch ends without. */
public interface ReportCallback {

    void onData(JSONObject settings);

    void onComplete();
}
