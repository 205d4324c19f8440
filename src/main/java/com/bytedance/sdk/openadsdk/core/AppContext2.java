package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

import com.bytedance.sdk.openadsdk.cache2.CacheRecord;
import com.bytedance.sdk.openadsdk.cache2.CacheWorker;
import com.bytedance.sdk.openadsdk.cache2.MultiProcessCacheWorker;
import com.bytedance.sdk.openadsdk.cache2.MultiProcessListener;
import com.bytedance.sdk.openadsdk.core.config.AdConfigManager;
import com.bytedance.sdk.openadsdk.event.EventReporter;
import com.bytedance.sdk.openadsdk.event.upload.EventUploader;
import com.bytedance.sdk.openadsdk.event.upload.model.AdEvent;
import com.bytedance.sdk.openadsdk.tracking.Tracker;
import com.bytedance.sdk.openadsdk.tracking.TrackerDelegate;

/**
 * The ad SDK's context: the application it runs in, and the SDK's logs and tracker. The logs and the tracker of
 * this side hand their work to the SDK's provider, whose process runs the workers.
 */
public final class AppContext2 {

    private static volatile Context context;

    private static final RequestManager<CacheRecord> requestManager = new RequestManager<>();
    private static final CacheWorker<CacheRecord> eventLogger = new MultiProcessCacheWorker();
    private static final CacheWorker<AdEvent> statsLogger = new MultiProcessListener(true);
    private static final CacheWorker<AdEvent> adLogger = new MultiProcessListener(false);
    private static final EventUploader uploadManager = new EventUploader();
    private static final Tracker tracker = new TrackerDelegate();
    private static final AdConfigManager adConfigManager = new AdConfigManager();

    private AppContext2() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static EventReporter getEventReporter() {
        return EventReporter.getInstance();
    }

    public static RequestManager<CacheRecord> getRequestManager() {
        return requestManager;
    }

    public static CacheWorker<CacheRecord> getEventLogger() {
        return eventLogger;
    }

    public static CacheWorker<AdEvent> getStatsLogger() {
        return statsLogger;
    }

    public static CacheWorker<AdEvent> getAdLogger() {
        return adLogger;
    }

    public static EventUploader getUploadManager() {
        return uploadManager;
    }

    public static Tracker getTracker() {
        return tracker;
    }

    /** @return the SDK's settings, as the last fetch or the stored copy gave them */
    public static AdConfigManager getAdConfigManager() {
        return adConfigManager;
    }

    /** The SDK is on (again): its logs start. */
    public static void onSdkEnabled() {
        eventLogger.start();
        statsLogger.start();
        adLogger.start();
    }
}
