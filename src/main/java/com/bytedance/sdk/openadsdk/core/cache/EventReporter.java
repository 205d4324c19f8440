/*
 * Builds the playable preload events and passes each to cache2's EventReporter.reportMapEvent
 * under the single event name "playable_preload". The label tells them apart: "preload_start"
 * carries no extras, "preload_result" carries an error code and message, and "preload_success"
 * carries the download and unzip durations. The class is package-private, so only code in
 * core.cache can call it.
 */
package com.bytedance.sdk.openadsdk.core.cache;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.data.AdInfo;

import java.util.HashMap;
import java.util.Map;

/** The playable cache's events: a preload's start, its outcome with a code and message, and its timings. */
class EventReporter {

    private static final String EVENT = "playable_preload";

    private EventReporter() {
    }

    static void sendEvent(Context context, AdInfo ad) {
        com.bytedance.sdk.openadsdk.cache2.EventReporter.reportMapEvent(context, ad, EVENT, "preload_start", null);
    }

    static void sendDetailEvent(Context context, AdInfo ad, int code, String message) {
        // Each call builds a fresh map, so no two reports share extras.
        Map<String, Object> extras = new HashMap<>();
        extras.put("error_code", code);
        extras.put("error_message", message);
        com.bytedance.sdk.openadsdk.cache2.EventReporter.reportMapEvent(context, ad, EVENT, "preload_result", extras);
    }

    static void sendTimedEvent(Context context, AdInfo ad, long downloadDuration, long unzipDuration) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("download_duration", downloadDuration);
        extras.put("unzip_duration", unzipDuration);
        com.bytedance.sdk.openadsdk.cache2.EventReporter.reportMapEvent(context, ad, EVENT, "preload_success", extras);
    }
}
