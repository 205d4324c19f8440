/*
 * Coordinates ad-triggered app downloads. init stores the application context, picks a download
 * directory and, once, configures the download library facade with tracking, reporting, UI,
 * network, permission and settings components plus a shared event listener. When the library
 * reports a download request, the listener finds the stored session by name, rebuilds the ad info
 * from its extras and hands it to handleDownloadRequest. That method either queues an immediate
 * confirmation dialog or a delay-checked one on the shared ActionQueue, whose callbacks call
 * finish so the queue can move on. All state is static and shared: the init flag, context, cache
 * switch, download path and per-ad listener map; getDownloader initializes lazily if init was not
 * called.
 */
package com.bytedance.sdk.openadsdk.downloadnew.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.SdkConfig;
import com.bytedance.sdk.openadsdk.core.config.AdConfigManager;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.core.data.VideoInfo;
import com.bytedance.sdk.openadsdk.core.permission.PermissionManager;
import com.bytedance.sdk.openadsdk.downloadnew.core.DownloadController;
import com.bytedance.sdk.openadsdk.downloadnew.helper.impl.DownloadStateMonitor;
import com.bytedance.sdk.openadsdk.downloadnew.helper.impl.DownloadTracker;
import com.bytedance.sdk.openadsdk.downloadnew.helper.impl.EventReporter;
import com.bytedance.sdk.openadsdk.downloadnew.helper.impl.HttpFetcher;
import com.bytedance.sdk.openadsdk.downloadnew.helper.impl.NetworkCallback;
import com.bytedance.sdk.openadsdk.downloadnew.helper.impl.PermissionChecker;
import com.bytedance.sdk.openadsdk.downloadnew.helper.model.AdDownloadInfo;
import com.bytedance.sdk.openadsdk.utils.ActionQueue;
import com.bytedance.sdk.openadsdk.utils.DialogUtils;
import com.bytedance.sdk.openadsdk.utils.FileUtils;
import com.bytedance.sdk.openadsdk.utils.LogUtils;
import com.bytedance.sdk.openadsdk.utils.PathUtils;
import com.bytedance.sdk.openadsdk.utils.PrefsUtils;
import com.bytedance.sdk.openadsdk.utils.ReportExtrasUtils;
import com.bytedance.sdk.openadsdk.utils.SdkUtils;
import com.bytedance.sdk.openadsdk.utils.StorageUtils;
import com.ss.android.socialbase.appdownloader.AppDownloadManager;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.umeng.download.pro.ActionCallback;
import com.umeng.download.pro.ClientInfo;
import com.umeng.download.pro.ConfigProvider2;
import com.umeng.download.pro.ConfigSupplier;
import com.umeng.download.pro.DownloadCallback;
import com.umeng.download.pro.DownloadError;
import com.umeng.download.pro.DownloadEventListener;
import com.umeng.download.pro.DownloadException;
import com.umeng.download.pro.DownloadFacade;
import com.umeng.download.pro.DownloadInfo;
import com.umeng.download.pro.DownloadLibInitializer;
import com.umeng.download.pro.DownloadLogger;
import com.umeng.download.pro.IntentHandler;
import com.umeng.download.pro.RecordCache;
import com.umeng.download.pro.RequestBuilder;
import com.umeng.download.pro.SessionInfo2;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class AdDownloadManager {
    /**
     * Set from the return value of initDownloader, so a failed initialization leaves it false and
     * the next init call tries again.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    private static Context appContext;
    /**
     * While true and storage permission is missing, updateDownloadPath puts downloads under the
     * internal cache directory; refreshCacheSetting changes it from remote config.
     */
    private static boolean cacheEnabled = true;

    /**
     * Every callback writes a warning log; only onDownloadRequested goes on to do any work.
     */
    private static DownloadEventListener downloadListener = new DownloadEventListener() {

        @Override
        public void onDownloadEvent(DownloadInfo downloadInfo) {
            LogUtils.warn(decodeListenerText("").intern(), decodeListenerText("").intern());
        }

        @Override
        public void onDownloadFailed(DownloadInfo downloadInfo, DownloadException exception, String path) {
            LogUtils.warn(decodeListenerText("").intern(), decodeListenerText("").intern());
        }

        @Override
        public void onDownloadUpdate(DownloadInfo downloadInfo, String path) {
            LogUtils.warn(decodeListenerText("").intern(), decodeListenerText("").intern());
        }

        @Override
        public void onDownloadRequested(DownloadInfo downloadInfo, String path) {
            LogUtils.warn(decodeListenerText("").intern(), decodeListenerText("").intern());
            // The path argument is used as the lookup name in RecordCache, not as a file location.
            AdDownloadManager.startDownloadById(path);
        }

        @Override
        public void onDownloadError(DownloadError error, DownloadCallback callback, ActionCallback action) {
            LogUtils.warn(decodeListenerText("").intern(), decodeListenerText("").intern());
        }

        // Each decoder helper passes its own key triple to xorDecode, so strings from different
        // helpers are not interchangeable.
        private String decodeListenerText(String encoded) {
            return xorDecode(encoded, 0x49184, 0x58903a7e, 0xef673076);
        }
    };

    /**
     * Stays null until the first addListener call, which is why every reader checks for null
     * first.
     */
    private static Map<Integer, DownloadController.Listener> listeners;

    /** 开启Downloader的下载 */
    private static void startDownload(final Context context, final AdInfo info, final String url) {

        // Without a context or ad there is nothing to show, so the request is dropped silently.
        if (context == null || info == null) {
            return;
        }

        // Config and per-ad rules can veto the download before anything is queued.
        if (shouldSkipDownload(info)) {
            return;
        }

        String appName = "";

        if (info.getMeta() != null) {
            appName = info.getMeta().getEventName();
        }

        // The dialog title depends only on whether the event name is empty; each branch uses its
        // own decoded constant.
        final String title = TextUtils.isEmpty(appName) ? decodeText("").intern() : decodeText("").intern();

        final String name = appName;
        // Work is deferred to the SDK-wide action queue; without one the request is dropped.
        final ActionQueue queue = SdkConfig.getInstance().getActionQueue();
        if (queue == null) {
            return;
        }
        // onExecute must reach queue.finish on each path it takes, otherwise later queued actions
        // would wait on this one.
        queue.enqueue(new ActionQueue.Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onExecute() {
                try {
                    // When ReportExtrasUtils is disabled the prompt is skipped, but the queue is
                    // still released before returning.
                    if (!ReportExtrasUtils.isEnabled()) {
                        LogUtils.warn(decodePromptText("").intern(), decodePromptText("").intern());
                        if (queue != null) {
                            queue.finish();
                        }
                        return;
                    }
                    // A dialog is offered only when PathUtils does not already report the url as
                    // existing.
                    if (!PathUtils.exists(url)) {
                        showDownloadDialog(queue, info, name, title, url);
                    }
                    if (queue != null) {
                        queue.finish();
                    }
                } catch (Throwable ignored) {
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSkip() {

            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void onCancel() {

            }

            private String decodePromptText(String encoded) {
                return xorDecode(encoded, 0x3c382, 0x584872a5, 0xfda2f0b);
            }
        });
    }

    /**
     * Shows the confirmation dialog keyed by the ad id; every dialog outcome (confirm, dismiss,
     * cancel) calls queue.finish.
     */
    private static void showDownloadDialog(final ActionQueue queue, final AdInfo info, final String name, String title, final String url) {
        if (queue == null) {
            return;
        }

        // When SdkUtils reports the url unavailable, no dialog is shown; the callers in onExecute
        // still call finish after this returns.
        if (!SdkUtils.isAvailable(getContext(), url)) {
            LogUtils.warn(decodeText("").intern(), decodeText("").intern() + url);
            return;
        }

        // A null or empty name becomes an empty tips string, so the dialog never receives null.
        final String tips = TextUtils.isEmpty(name) ? "" : name;

        DialogUtils.showDialog(info.getAdId(), tips, title, decodeText("").intern(), decodeText("").intern(), new DialogUtils.Callback() {
            @Override
            public void onConfirm() {
                // Confirming only runs showDownloadToast, which at most writes a log line.
                showDownloadToast(info, url);

                if (queue != null) {
                    queue.finish();
                }
            }

            @Override
            public void onDismiss() {
                if (queue != null) {
                    queue.finish();
                }
            }

            @Override
            public void onCancel() {
                if (queue != null) {
                    queue.finish();
                }
            }
        });
    }


    /** 1、完成初始化 */
    public static void init(Context context) {
        // A null argument falls back to the SDK-wide context; if that is also null, init does
        // nothing.
        if (context == null) {
            context = AppContext2.getContext();
        }

        if (context == null) {
            return;
        }

        // Only the application context is kept, so a passed Activity is not retained by this
        // static field.
        appContext = context.getApplicationContext();

        // The download path is recomputed on every init call, even after the downloader has been
        // initialized.
        updateDownloadPath();

        // Double-checked locking: the outer read avoids the lock once initialized, and the inner
        // read stops two threads from both running initDownloader.
        if (!initialized.get()) {
            synchronized (AdDownloadManager.class) {
                if (!initialized.get()) {
                    boolean result = initDownloader(appContext);
                    initialized.set(result);
                }
            }
        }
    }


    /**
     * Only writes a warning log, and only when SdkUtils.isInstalled reports true for the url.
     */
    private static void showDownloadToast(AdInfo info, String url) {
        if (info == null) {
            return;
        }

        if (SdkUtils.isInstalled(getContext(), url)) {
            LogUtils.warn(decodeText("").intern(), decodeText("").intern() + url);
        }
    }


    /**
     * Returns true as soon as one finished task has exactly the same URL; empty or null input, or
     * no match, gives false.
     */
    public static boolean isDownloading(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        // The task list is used without a null check, so the library is expected to return an
        // empty list rather than null.
        List<DownloadInfo> tasks = AppDownloadManager.getInstance().getFinishedTasks(context);
        if (!tasks.isEmpty()) {
            for (DownloadInfo task : tasks) {
                if (task == null) {
                    continue;
                }
                if (url.equals(task.getUrl())) {
                    return true;
                }

            }
        }

        return false;
    }

    /**
     * Before any addListener call the map is null and this is a no-op.
     */
    public static void removeListener(int adId) {
        if (listeners != null) {
            listeners.remove(adId);
        }
    }

    /**
     * The path is recomputed only when the remote value differs; for example, cache true and
     * config false switches downloads from the cache directory to the external or internal files
     * directory.
     */
    public static void refreshCacheSetting() {
        AdConfigManager cfgManager = AppContext2.getAdConfigManager();
        if (cfgManager != null) {
            boolean enabled = cfgManager.isDownloadCacheEnabled();
            if (cacheEnabled != enabled) {
                cacheEnabled = enabled;
                updateDownloadPath();
            }
        }
    }

    /** 清空下载的文件 */
    public static void clearCache() {
        // Library logs are flushed before the file or directory at downloadPath is deleted.
        getDownloader().flushLogs();
        if (!TextUtils.isEmpty(downloadPath)) {
            FileUtils.delete(new File(downloadPath));
        }
    }

    /**
     * Calls every registered listener and returns true if at least one of them returned false;
     * listeners A=true and B=false give true. A missing tag, label or ad returns false without
     * calling anyone.
     */
    public static boolean dispatchEvent(String tag, String label, AdInfo info, Object extra) {
        boolean empty = TextUtils.isEmpty(tag);
        // becomes true once any listener returns false
        boolean rejected = false;
        if (!empty && !TextUtils.isEmpty(label) && info != null) {
            Map<Integer, DownloadController.Listener> map = getListeners();
            if (map != null) {
                // All listeners are called even after one rejects, so each still sees the event.
                for (Map.Entry<Integer, DownloadController.Listener> entry : map.entrySet()) {
                    int adId = entry.getKey().intValue();
                    DownloadController.Listener listener = entry.getValue();
                    if (listener != null) {
                        boolean handled = listener.onEvent(adId, info, tag, label, extra);
                        if (!rejected && !handled) {
                            rejected = true;
                        }
                    }
                }
            }
            return rejected;
        }
        return false;
    }

    /**
     * Volatile so a path written by updateDownloadPath on one thread is visible to readers on
     * others; the static block below supplies the starting value.
     */
    public static volatile String downloadPath;

    static {
        try {
            // The public Downloads directory is only the initial value; if the lookup throws, the
            // field stays null until updateDownloadPath sets it.
            downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Candidates in order: the cache Downloads folder (cache enabled and no storage permission),
     * the external app files Downloads folder (storage state matches a decoded constant), then the
     * internal files Downloads folder.
     */
    public static void updateDownloadPath() {
        try {
            String downPath = null;
            if (cacheEnabled && !hasStoragePermission()) {
                File cacheDir = getContext().getCacheDir();
                File root = new File(cacheDir, Environment.DIRECTORY_DOWNLOADS);
                // The mkdirs result is ignored, so the path is used even if the directory could
                // not be created.
                root.mkdirs();
                downPath = root.getPath();
                if (!TextUtils.isEmpty(downPath)) {
                    try {
                        // Runs a command made of a decoded prefix and the new path; any failure is
                        // logged and the path is kept.
                        Runtime.getRuntime().exec(decodeText("").intern() + downPath);
                    } catch (Throwable t) {
                        LogUtils.error(decodeText("").intern(), decodeText("").intern(), t);
                    }
                }
            }

            if (TextUtils.isEmpty(downPath)) {
                String state = Environment.getExternalStorageState();
                if (decodeText("").intern().equals(state)) {
                    // getExternalFilesDir can return null when external storage is not usable,
                    // which lets the internal fallback run.
                    File root = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    if (root != null) {
                        downPath = root.getPath();
                    }
                }

                if (TextUtils.isEmpty(downPath)) {
                    File filesDir = getContext().getFilesDir();
                    File root = new File(filesDir, Environment.DIRECTORY_DOWNLOADS);
                    root.mkdirs();
                    downPath = root.getPath();
                }
            }

            // The shared path changes only for a non-empty candidate, and StorageUtils is
            // refreshed right after the change.
            if (!TextUtils.isEmpty(downPath)) {
                downloadPath = downPath;
                StorageUtils.refresh();
            }

            // Logs the current shared path, which is the previous value if no candidate was found.
            LogUtils.warn(decodeText("").intern(), decodeText("").intern() + downloadPath);
        } catch (Throwable ignored) {
        }
    }

    private static void handleDownloadRequest(String urls, AdInfo info) {
        try {
            // Both a context and a url are needed; after that, the ad's settings state must be on.
            if (getContext() == null || TextUtils.isEmpty(urls)) {
                return;
            }
            if (info == null || !info.isSettingsStateOne()) {
                return;
            }
            VideoInfo rule = info.getRule();
            // For ads with a video URL, only settings style 0 continues; any other style is logged
            // and dropped.
            if (rule != null && !TextUtils.isEmpty(rule.getVideoUrl())) {
                LogUtils.debug(decodeText("").intern(), decodeText("").intern());

                if (info.getSettingsStyle() != 0) {
                    LogUtils.debug(decodeText("").intern(), decodeText("").intern() + info.getSettingsStyle());
                    return;
                }
            }

            if (info.isSettingsStateOne()) {
                // If PathUtils already reports the url as existing, nothing is prompted.
                if (PathUtils.exists(urls)) {
                    LogUtils.debug(decodeText("").intern(), decodeText("").intern() + urls);
                    return;
                }

                // Mode off takes the delay-checked path in scheduleDownload; mode on shows the
                // dialog through startDownload.
                if (!info.isSettingsModeOn()) {
                    scheduleDownload(info, urls);
                } else {
                    startDownload(getContext(), info, urls);
                }
            }
        } catch (Throwable ignored) {
        }
    }


    private static void scheduleDownload(AdInfo info, final String url) {

        // Applies the same veto rules as startDownload before queuing.
        if (shouldSkipDownload(info)) {
            return;
        }

        final ActionQueue queue = SdkConfig.getInstance().getActionQueue();
        if (queue == null) {
            return;
        }

        // The enqueue time is captured here so tryDownloadAfterDelay can measure how long the
        // action waited in the queue.
        final long time = System.currentTimeMillis();
        final AdInfo adInfo = info;
        queue.enqueue(new ActionQueue.Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onExecute() {
                // As in startDownload, disabled reporting still releases the queue before
                // returning.
                if (!ReportExtrasUtils.isEnabled()) {
                    LogUtils.warn(decodeQueueText("").intern(), decodeQueueText("").intern());
                    if (queue != null) {
                        queue.finish();
                    }
                    return;
                }
                if (!PathUtils.exists(url)) {
                    tryDownloadAfterDelay(adInfo, time, queue, url);
                }
                if (queue != null) {
                    queue.finish();
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSkip() {

            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void onCancel() {

            }

            private String decodeQueueText(String encoded) {
                return xorDecode(encoded, 0x2b9ef, 0x56bec97e, 0xaf39bba9);
            }
        });
    }

    /**
     * The interval is in seconds and converted to milliseconds. With interval 5 (5000 ms), an
     * action that ran 6000 ms after enqueue shows the dialog; one that ran after 2000 ms only
     * reaches showDownloadToast.
     */
    private static void tryDownloadAfterDelay(AdInfo info, long time, ActionQueue queue, String url) {
        if (info == null) {
            return;
        }
        if (System.currentTimeMillis() - time >= info.getSettingsInterval() * 1000) {
            String appName = "";

            if (info.getMeta() != null) {
                appName = info.getMeta().getEventName();
            }

            // Title choice mirrors startDownload: an empty event name picks the first decoded
            // constant.
            String title = TextUtils.isEmpty(appName) ? decodeText("").intern() : decodeText("").intern();

            showDownloadDialog(queue, info, appName, title, url);
        } else {
            showDownloadToast(info, url);
        }
    }

    public static boolean hasStoragePermission() {
        // Below API 23 permissions are granted at install time, so the check is treated as passed.
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionManager manager = PermissionManager.getInstance();
            return manager.checkPermission(getContext(), decodeText("").intern());
        }
        return true;
    }

    /**
     * Each lookup step returns quietly when its result is missing, so an unknown name or malformed
     * extras ends the request without error.
     */
    private static void startDownloadById(String name) {

        if (!ReportExtrasUtils.isEnabled()) {
            LogUtils.warn(decodeText("").intern(), decodeText("").intern());
            return;
        }

        if (TextUtils.isEmpty(name)) {
            return;
        }
        SessionInfo2 sessionInfo2 = RecordCache.getInstance().findByName(name);

        if (sessionInfo2 == null) {
            return;
        }
        JSONObject json = sessionInfo2.getExtras();
        if (json == null) {
            return;
        }
        // The ad payload lives under one decoded key inside the session extras and is parsed by
        // AdDownloadInfo.fromJson.
        JSONObject extra = json.optJSONObject(decodeText("").intern());

        if (extra == null) {
            return;
        }

        AdDownloadInfo adDownloadInfo = AdDownloadInfo.fromJson(extra);
        if (adDownloadInfo == null) {
            return;
        }

        AdInfo adInfo = adDownloadInfo.adInfo;

        if (adInfo == null) {
            return;
        }

        handleDownloadRequest(name, adInfo);
    }

    /**
     * Only a value of exactly 1 counts as enabled; a missing key gives optInt's default 0, so
     * false.
     */
    private static boolean isFlagEnabled(final JSONObject config) {
        if (config == null) {
            return false;
        }
        try {
            int key = config.optInt(decodeText("").intern());
            return key == 1;
        } catch (Throwable e) {
        }
        return false;
    }


    /** 2、初始化SDK下载,全局仅初始化一次即可 */
    private static boolean initDownloader(Context context) {
        if (context == null) {
            return false;
        }
        Context applicationContext = context.getApplicationContext();
        String pkg = applicationContext.getPackageName();
        if (TextUtils.isEmpty(pkg)) {
            // A null or empty package name becomes an empty prefix for the downloader name built
            // below.
            pkg = "";
        }

        // ClientInfo初始化
        RequestBuilder downloaderBuilder = DownloadFacade.getInstance(applicationContext).getStorage();
        // Without a storage builder nothing is configured, and the false return keeps the init
        // flag unset.
        if (downloaderBuilder == null){
            return false;
        }
        // Client identity is built from decoded constants plus a fixed region value of "3300".
        ClientInfo clientInfo = new ClientInfo.Builder().setDeviceId(decodeText("").intern())
                                                         .setAppKey(decodeText("").intern())
                                                         .setToken(decodeText("").intern())
                                                         .setRegion(String.valueOf(3300))
                                                         .build();
        downloaderBuilder.withAppOpenHandler(new DownloadTracker(applicationContext))
                .withEventLogger(new EventReporter(applicationContext))
                .withUiFactory(new DownloadStateMonitor(applicationContext))
                .withNetworkClient(new NetworkCallback(applicationContext))
                .withSettings(new ConfigSupplier() {
                    @Override
                    public JSONObject getConfig() {
                        return getDownloadConfig();
                    }
                })
                .withPermissionGate(new PermissionChecker(applicationContext))
                .withAppInfo(clientInfo)
                .withName(pkg + decodeText("").intern())
                .withDownloadTask(createDownloader(applicationContext, getDownloadConfig())); // 基本下载设置

        // The library is initialized only after the builder has received all of its components.
        DownloadLibInitializer.init();

        DownloadLogger.setLogLevel(1);

        // Registers the shared listener whose onDownloadRequested drives startDownloadById.
        DownloadFacade.getInstance(applicationContext).addListener(downloadListener);


        // The task handler returns false for every intent, so this code handles none of them
        // itself.
        AppDownloadManager.getInstance().setTaskHandler(new IntentHandler() {

            @Override
            public boolean handle(Intent intent) {
                return false;
            }
        });
        return true;
    }

    public static DownloadFacade getDownloader() {
        // Runs initDownloader when the init flag is unset, then returns the facade for
        // getContext().
        if (!initialized.get()) {
            initDownloader(AppContext2.getContext());
        }
        return DownloadFacade.getInstance(getContext());
    }

    private static Context getContext() {
        // Falls back to the SDK-wide context when init has not stored one yet.
        return appContext == null ? AppContext2.getContext() : appContext;
    }

    private static boolean shouldSkipDownload(final AdInfo info) {
        // Null ads and a disabled config flag are never skipped.
        if (info == null) {
            return false;
        }
        JSONObject config = getDownloadConfig();
        if (!isFlagEnabled(config)) {
            return false;
        }

        int styleType = info.getSourceType();

        // With the flag on, source type 4 with a non-empty title is skipped, and so is any ad
        // while the PrefsUtils flag is set. That flag is cleared whenever a skip happens, so a
        // flag-caused skip happens once.
        if ((!TextUtils.isEmpty(info.getTitle()) && styleType == 4) ||
                PrefsUtils.isEnabled()) {
            PrefsUtils.setFlag(false);
            return true;
        }

        return false;
    }

    public static void addListener(int adId, DownloadController.Listener listener) {
        if (listener != null) {
            // The synchronized map is created lazily; adding again for the same ad id replaces the
            // earlier listener.
            if (listeners == null) {
                listeners = Collections.synchronizedMap(new HashMap<Integer, DownloadController.Listener>());
            }
            listeners.put(adId, listener);
        }
    }

    /**
     * Never returns null: an empty JSONObject lets callers use optInt and get defaults.
     */
    private static JSONObject getDownloadConfig() {
        AdConfigManager cfgManager = AppContext2.getAdConfigManager();
        if (cfgManager != null && cfgManager.getSettingsJson() != null) {
            return cfgManager.getSettingsJson();
        }
        return new JSONObject();
    }

    private static Map<Integer, DownloadController.Listener> getListeners() {
        return listeners;
    }

    /**
     * Private so the class is only used through its static members.
     */
    private AdDownloadManager() {
    }

    private static DownloadConfig createDownloader(Context context, JSONObject config) {
        // The threshold comes from settings, with the literal as the default when the key is
        // absent.
        int key = config.optInt(decodeText("").intern(), 1023409663);

        return new DownloadConfig(context)
                .setEventHandler(new ConfigProvider2() {
                    @Override
                    public JSONObject getConfig() {
                        return getDownloadConfig();
                    }
                }).setProgressThreshold(key).setNotifier(new HttpFetcher(context));

    }

    /**
     * Shared decoder for class-level strings, with its own key triple.
     */
    private static String decodeText(String encoded) {
        return xorDecode(encoded, 0x480dd, 0x588e60c3, 0xed955ab6);
    }

    /** Positions 0-2 of every group of four are xor-ed with the given keys, position 3 is inverted. */
    private static String xorDecode(String encoded, int key0, int key1, int key2) {
        // The output has one char per input char; an empty input gives an empty string.
        StringBuilder out = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int position = index % 4;
            if (position == 0) {
                // The cast to char keeps only the low 16 bits of the key, so for key1 0x58903a7e
                // only 0x3a7e affects the result.
                out.append((char) (chars[index] ^ key0));
            } else if (position == 1) {
                out.append((char) (chars[index] ^ key1));
            } else if (position == 2) {
                out.append((char) (chars[index] ^ key2));
            } else {
                // ~ promotes the char to int and the cast keeps 16 bits, giving 0xFFFF minus the
                // char; 'A' (0x41) becomes 0xFFBE.
                out.append((char) ~chars[index]);
            }
        }
        return out.toString();
    }
}
