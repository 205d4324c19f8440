package com.bytedance.sdk.openadsdk.event.upload;

import com.bytedance.sdk.openadsdk.event.report.JsonSerializable;
import com.bytedance.sdk.openadsdk.utils.SdkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Collects the SDK's JSON records and uploads them together to the API server's {@code /upload} path on flush. */
public class EventUploader {

    private JSONArray records = new JSONArray();

    public synchronized void record(JsonSerializable record) {
        JSONObject json = record == null ? null : record.toJson();
        if (json != null) {
            records.put(json);
        }
    }

    public synchronized void flush() {
        if (records.length() == 0) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("records", records);
        } catch (JSONException ignored) {
        }
        records = new JSONArray();
        SdkUtils.postToApi("/upload", body);
    }

    /** Drops what waits unsent. */
    public synchronized void release() {
        records = new JSONArray();
    }
}
