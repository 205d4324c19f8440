package com.bytedance.sdk.openadsdk.event;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.event.report.BaseReport;
import com.bytedance.sdk.openadsdk.image.ConfigManager;
import com.bytedance.sdk.openadsdk.utils.SdkUtils;
import com.umeng.download.pro.JsonRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the SDK's diagnostic reports, each as a JSON POST to the API server's {@code /report} path. A report given
 * with {@code sendNow} false waits for the next refresh.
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

    private void send(BaseReport report) {
        new JsonRequest(1, SdkUtils.getApiUrl("/report"), report.toJson(), null)
                .build(ConfigManager.getInstance(AppContext2.getContext()).getRequestQueue());
    }
}
