/*
 * Process-wide entry point. On first creation it initialises the app-download libraries and
 * registers their dialog, handler, interceptor, status, event and install-check hooks. After that
 * it forwards task operations to the DownloadTaskManager singleton. It also holds a request
 * configurer, the stats reporter, a lazily fetched DeepLinkOpener config and a start timestamp
 * that callers can reset. The first getInstance call must carry a usable Context, because the
 * constructor runs the whole initialisation with it.
 */
package com.umeng.download.pro;

import android.content.Context;

public class DownloadFacade {
    /**
     * Created once per facade and handed out unchanged by getStorage.
     */
    private final RequestBuilder storage;
    private final ResultListener appInfo;
    private final DownloadTaskManager downloadTaskManager;
    private AppConfig appConfig;
    /**
     * Set at construction and again by resetStartTime; getStartTime reads it.
     */
    private long startTime;

    /**
     * volatile so the double-checked lock in getInstance never exposes a partly built facade to
     * another thread.
     */
    private static volatile DownloadFacade instance;


    private DownloadFacade(Context context) {
        this.downloadTaskManager = DownloadTaskManager.getInstance();
        this.storage = new DownloadTaskConfigurer();
        this.startTime = System.currentTimeMillis();

        // Runs before the stats reporter is fetched, so every library hook is registered by the
        // time the constructor returns.
        initSdks(context);
        this.appInfo = DownloadStatsReporter.getInstance();
    }

    public void resetStartTime() {
        this.startTime = System.currentTimeMillis();
    }

    private DownloadTaskManager getDownloadTaskManager() {
        return this.downloadTaskManager;
    }

    public void releaseTask(String taskKey, int flag) {
        getDownloadTaskManager().releaseTask(taskKey, flag);
    }

    public void setTaskFlag(String taskKey, boolean isActive) {
        getDownloadTaskManager().setTaskFlag(taskKey, isActive);
    }

    public void startDownload(Context context, int type, DownloadParams params, DownloadError req) {
        getDownloadTaskManager().startDownload(context, type, params, req);
    }

    public RequestBuilder getStorage() {
        return storage;
    }

    public ResultListener getAppInfo() {
        return appInfo;
    }

    public AppConfig getAppConfig() {
        // Looked up on the first call only, then cached for later calls.
        if (appConfig == null) {
            appConfig = DeepLinkOpener.getInstance();
        }
        return appConfig;
    }

    public void startTask(String taskKey, long length, int delay, ActionCallback action, DownloadCallback download) {
        getDownloadTaskManager().startTask(taskKey, length, delay, action, download);
    }

    public void flushLogs() {
        // Delegates to ExecutorManager's clearCache; nothing else is done here.
        ExecutorManager.getInstance().clearCache();
    }

    public String getDownloadDir() {
        // Returns AdConfig.getProcessName as the value.
        return AdConfig.getProcessName();
    }

    /**
     * The Context is used only when the instance is first created. Later calls ignore the argument
     * and return the existing facade.
     */
    public static DownloadFacade getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadFacade.class) {
                if (instance == null) {
                    instance = new DownloadFacade(context);
                }
            }
        }
        return instance;
    }

    private void initSdks(Context context) {
        // Must come first, because each following call reads its context back through
        // AdConfig.getContext.
        AdConfig.init(context);
        com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(AdConfig.getContext());

        // Stored records are loaded before the download manager is initialised with its handlers.
        RecordCache.getInstance().loadFromStore();

        com.ss.android.socialbase.appdownloader.AppDownloadManager.getInstance().init(
                AdConfig.getContext(),
                decode("").intern(),
                new DialogProvider(),
                new ContextDownloadHandler(context),
                new DownloadInterceptor()
        );
        // These setters run after init, so they act on the already configured AppDownloadManager
        // instance.
        com.ss.android.socialbase.appdownloader.AppDownloadManager.getInstance().setDownloadService(new DownloadStatusListener());
        com.ss.android.socialbase.appdownloader.AppDownloadManager.getInstance().setInterceptor(new DownloadAdapter());

        com.ss.android.socialbase.downloader.downloader.DownloadManager.setEventInterceptor(new JsonEventHandler());
        com.ss.android.socialbase.appdownloader.AppDownloadManager.getInstance().setChecker(new com.ss.android.downloadlib.guide.install.InstallGuideHandler());
    }

    public long getStartTime() {
        return startTime;
    }

    public void addListener(DownloadEventListener l) {
        getDownloadTaskManager().addListener(l);
    }

    // Decodes an obfuscated string constant.
    private static String decode(String a) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < a.length(); i++) {
            char c = a.charAt(i);
            switch (i % 4) {
                case 2:
                    b.append((char) (c ^ 0x50cfc0b9));
                    break;
                case 3:
                    b.append((char) (~c));
                    break;
                case 0:
                    b.append((char) (c ^ 0x3ff9b));
                    break;
                default:
                    b.append((char) (c ^ 0x5862b981));
                    break;
            }
        }
        return b.toString();
    }
}
