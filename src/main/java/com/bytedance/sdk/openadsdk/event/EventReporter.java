package com.bytedance.sdk.openadsdk.event;

import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.core.data.EventParams;
import com.bytedance.sdk.openadsdk.event.report.BaseReport;
import com.bytedance.sdk.openadsdk.utils.SdkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the SDK's diagnostic reports, each as a JSON POST to the API server's {@code /report} path. A report given
 * with {@code sendNow} false waits for the next refresh. An ad page's resources go to {@code /web_resources}.
 */
public class EventReporter {

    private static final EventReporter INSTANCE = new EventReporter();

    private final List<BaseReport> pending = new ArrayList<>();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void report(BaseReport report) {
        report(report, true);
    }

    public void report(BaseReport report, boolean sendNow) {
        if (report == null) {
            return;
        }
        if (sendNow) {
            send(report);
        } else {
            synchronized (pending) {
                pending.add(report);
            }
        }
    }

    /** Sends the reports that wait. */
    public void refresh() {
        List<BaseReport> reports;
        synchronized (pending) {
            reports = new ArrayList<>(pending);
            pending.clear();
        }
        for (BaseReport report : reports) {
            send(report);
        }
    }

    /** Sends the resources that an ad's landing page loaded (url, request headers and content), with the page's extra. */
    public void reportResources(List<EventParams> resources, AdInfo ad, JSONObject extra) {
        JSONArray list = new JSONArray();
        for (EventParams resource : resources) {
            list.put(resource.toJson());
        }
        JSONObject body = new JSONObject();
        try {
            body.put("ad_id", ad == null ? null : ad.getAdId());
            body.put("log_extra", ad == null ? null : ad.getExtraText());
            body.put("resources", list);
            body.put("extra", extra);
        } catch (JSONException ignore) {
        }
        SdkUtils.postToApi("/web_resources", body);
    }

    private void send(BaseReport report) {
        SdkUtils.postToApi("/report", report.toJson());
    }
}
