package com.bytedance.sdk.openadsdk.core.config;

import android.os.Handler;
import android.os.HandlerThread;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.utils.LogUtils;
import com.bytedance.sdk.openadsdk.utils.SdkUtils;

/** Checks the settings' link rules: at its interval, whether each rule's app is installed goes to the log. */
public final class ReportThread {

    private static final ReportThread INSTANCE = new ReportThread();

    private Handler handler;

    private ReportThread() {
    }

    public static ReportThread getInstance() {
        return INSTANCE;
    }

    /** Starts the checks of the current rules, once; a later start replaces them. */
    public synchronized void start() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("link-rules");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        handler.removeCallbacksAndMessages(null);
        for (final ReportTarget target : AppContext2.getAdConfigManager().getLinkRules()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    boolean installed = SdkUtils.isInstalled(AppContext2.getContext(), target.packageName);
                    LogUtils.info("ReportThread", target.name + " " + target.packageName + " installed: " + installed);
                    if (target.intervalMs > 0) {
                        handler.postDelayed(this, target.intervalMs);
                    }
                }
            });
        }
    }
}
