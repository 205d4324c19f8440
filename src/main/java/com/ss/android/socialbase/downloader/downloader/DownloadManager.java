/*
 * Holds the downloader's process-wide configuration and shared services as static state. init
 * fills this state once from a DownloadConfig, and double-checked getters otherwise create
 * defaults lazily on first use. HTTP work goes through sendRequest and requestWithRetry: a mode is
 * turned into an ordered list of client slots, and a configured factory and a default
 * OkHttp-backed one are tried until one returns a response. Task work is spread over several
 * thread pools that either come from the config or are built on first use, with fallbacks among
 * them. Helper methods decide, by the calling thread, whether a task runs inline or is queued.
 * Restore-phase and task-run listener lists are each notified while holding that list's own lock.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.impls.AbstractTaskCache;
import com.ss.android.socialbase.downloader.impls.DefaultRetryPolicy;
import com.ss.android.socialbase.downloader.impls.DefaultThreadPolicy;
import com.ss.android.socialbase.downloader.impls.DownloadHandleService;
import com.ss.android.socialbase.downloader.impls.DownloadServiceLocator;
import com.ss.android.socialbase.downloader.impls.DownloadQueueManager;
import com.ss.android.socialbase.downloader.impls.DownloadServiceStarter;
import com.ss.android.socialbase.downloader.impls.DownloadTaskManager;
import com.ss.android.socialbase.downloader.impls.IndependentServiceConnection;
import com.ss.android.socialbase.downloader.impls.OkHttpDownloadConnector;
import com.ss.android.socialbase.downloader.impls.OkHttpHeadFetcher;
import com.ss.android.socialbase.downloader.impls.RetryDelayPolicy;
import com.ss.android.socialbase.downloader.impls.TaskKeyHasher;
import com.umeng.download.pro.DownloadEngine;
import com.umeng.download.pro.ForegroundTracker;
import com.umeng.download.pro.RestorePhase;
import com.umeng.download.pro.DownloadConstants;
import com.umeng.download.pro.ConfigProvider2;
import com.umeng.download.pro.TaskRunListener;
import com.umeng.download.pro.Verifier;
import com.umeng.download.pro.DownloaderListener;
import com.umeng.download.pro.TaskRestoreCallback;
import com.umeng.download.pro.DownloadActionHandler;
import com.umeng.download.pro.DownloadException;
import com.umeng.download.pro.DownloadLogger;
import com.umeng.download.pro.DownloadInfo;
import com.umeng.download.pro.DownloadRequest2;
import com.umeng.download.pro.HttpHeader;
import com.umeng.download.pro.StatReporter;
import com.umeng.download.pro.ReportListener;
import com.umeng.download.pro.EventListener;
import com.umeng.download.pro.BaseResponse;
import com.umeng.download.pro.ConnectionFactory;
import com.umeng.download.pro.StreamResponse;
import com.umeng.download.pro.StreamFactory;
import com.umeng.download.pro.SettingsProvider;
import com.umeng.download.pro.NamedThreadFactory;
import com.umeng.download.pro.DownloadUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import org.json.JSONObject;

/**
 * All members are static and the constructor is private, so the class is used only through its
 * static methods, and every caller in the process shares the state set here.
 */
public class DownloadManager {

    /**
     * True once setHttpClient has left a non-null custom stream factory in place;
     * isDownloaderReady reads it.
     */
    private static boolean downloaderReady;

    /**
     * Set only after registration succeeds, and guards against registering the receiver a second
     * time.
     */
    private static boolean receiverRegistered;

    /**
     * Processor count plus one, e.g. 5 on a 4-core device; it sizes the default pool and caps
     * threadCount in init.
     */
    private static final int threadPoolSize = Runtime.getRuntime().availableProcessors() + 1;
    /**
     * Twice the processor count plus one, e.g. 9 on 4 cores; only the CPU pool uses it.
     */
    private static final int extendedThreadCount = Runtime.getRuntime().availableProcessors() * 2 + 1;
    /**
     * The download and IO pools have the same size as the default pool.
     */
    private static final int downloadThreadCount = threadPoolSize;
    private static final int ioThreadCount = threadPoolSize;

    private static volatile DownloadInterceptor downloadStorage;

    private static volatile DownloadQueueStore downloadMonitor;

    private static volatile AlarmManager alarmManager;

    private static volatile DownloadActionHandler downloadCallback;

    private static volatile ConfigProvider2 configProvider;

    private static DownloadStatusListener networkState;

    private static volatile Context appContext;

    private static volatile DownloadInfoStore downloadInfoManager;

    private static volatile DownloadServiceController downloadInfoProvider;

    private static volatile DownloadServiceController downloadInfoHelper;

    private static volatile FileChecker keyValueStore;

    private static EventListener globalConfig;

    private static volatile ProgressCalculator downloadDelegate;

    private static volatile Verifier notificationHandler;

    private static volatile OkHttpClient okHttpClient = null;

    /**
     * init replaces this with the config's flag; it stays true when init gets no config.
     */
    private static boolean enabled = true;

    /**
     * Guarded by synchronizing on the list itself in addListener and getDownloadListeners.
     */
    private static volatile List<DownloaderListener> downloadListeners = new ArrayList<>();

    /**
     * Marks that the download service has been asked to start. init sets it when the config
     * requests a start, and so does startService2, which clears it again if starting throws.
     */
    private static volatile boolean started = false;

    private static volatile AbstractTaskCache downloadDbHelper;

    private static volatile DownloadEngine downloadEngine;
    private static volatile ExecutorService defaultExecutor;
    private static volatile ExecutorService backgroundExecutor;
    private static volatile ExecutorService ioExecutor;
    private static volatile ExecutorService cpuExecutor;
    private static volatile ExecutorService downloadExecutor;
    private static volatile ExecutorService priorityExecutor;
    private static volatile ExecutorService serialExecutor;
    private static volatile ExecutorService dispatcherExecutor;
    /**
     * Zero until a config sets it; init then clamps it into the range 1 to threadPoolSize.
     */
    private static int threadCount;
    /**
     * Default buffer of 8192; init replaces it only with config values above 1024.
     */
    private static int bufferSize = 8192;
    private static volatile StreamFactory httpClient;
    private static volatile ConnectionFactory httpSender;
    private static volatile StreamFactory defaultHttpClient;
    private static volatile ConnectionFactory defaultHttpSender;

    private static ReportListener eventInterceptor;

    /**
     * Taken as-is from the config's progress threshold and returned by getExtraFlags.
     */
    private static int extraFlags;
    private static volatile AppInfoProvider appInfoProvider;

    private static volatile DownloadActionReceiver downloadReceiver;
    /**
     * Locked on itself while walked; dispatchStatus clears it after each dispatch.
     */
    private static final List<TaskRestoreCallback> statusCallbacks = new ArrayList<>();
    /**
     * Locked on itself while notifyProgress and notifyFailed walk it.
     */
    private static final List<TaskRunListener> taskEventListeners = new ArrayList<>();

    /**
     * Null listeners are ignored, but duplicates are not: a listener added twice is held and
     * notified twice.
     */
    public static void addListener(DownloaderListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (downloadListeners) {
            downloadListeners.add(listener);
        }
    }

    /**
     * A null argument keeps the previous factory, and the ready flag is recomputed either way, so
     * it stays true once any factory has been set.
     */
    private static void setHttpClient(StreamFactory client) {
        if (client != null) {
            httpClient = client;
        }

        downloaderReady = httpClient != null;
    }

    /**
     * Tries each client slot from getRetryOrder in turn and returns the first non-null response.
     * An exception ends the call only if no later slot succeeds. With mode 0 the order is slot 1
     * then slot 0, so if slot 1 throws and slot 0 returns a response, that response is returned
     * and the error dropped. If no slot returns a response, the last exception seen is thrown; if
     * none threw, null is returned.
     */
    public static BaseResponse sendRequest(final String url, final List<HttpHeader> list, int preferredNetwork, boolean request, DownloadInfo info) throws Exception {
        Exception exception = null;
        int[] selected = getRetryOrder(preferredNetwork);

        int length = selected.length;
        for (int i = 0; i < length; i++) {
            int item = selected[i];
            try {
                BaseResponse response = sendOnce(url, list, item, request, info);
                if (response != null) {
                    return response;
                }
            } catch (Exception e) {
                exception = e;
            }
        }
        if (exception != null) throw exception;
        return null;
    }

    /**
     * Runs only once per process; later calls log an error and return. Config values go through
     * setters that ignore nulls. The core collaborators still missing then get default
     * implementations, so a null config yields an all-default setup.
     */
    static synchronized void init(DownloadConfig config) {
        if (initialized) {
            DownloadLogger.error(decodeString("").intern(), decodeString("").intern());
            return;
        }
        // Remembers whether the service was already started before this call, so the check below
        // can tell a start requested by this config from an earlier one.
        boolean startImmediately = started;
        if (config != null) {
            setContext(config.getAppContext());
            setDownloadInfoManager(config.getInfoStore());
            setKeyValueStore(config.getFileChecker());
            setDownloadDelegate(config.getProgressCalculator());
            setNotificationHandler(config.getListener());
            setThreadCount(config.getThreadCount());
            setHttpClient(config.getNotifier());
            setHttpSender(config.getTaskCreator());
            // The info store is set first so that setDownloadMonitor can schedule its delayed
            // check on a DownloadTaskManager; if no info store exists yet at this point, no check
            // is scheduled here.
            setDownloadMonitor(config.getQueueStore());
            setDefaultExecutor(config.getDefaultExecutor());
            setBackgroundExecutor(config.getBackgroundExecutor());
            setDownloadExecutor(config.getDownloadExecutor());
            setPriorityExecutor(config.getRetryExecutor());
            setSerialExecutor(config.getSerialExecutor());
            setIoExecutor(config.getNotifyExecutor());
            setCpuExecutor(config.getCpuExecutor());
            setDispatcherExecutor(config.getCallbackExecutor());
            setDownloadCallback(config.getIoHandler());

            if (config.getDownloadEngine() != null) {
                DownloadManager.downloadEngine = config.getDownloadEngine();
            }
            // Values of 1024 or less are ignored; e.g. a config value of 512 keeps the current
            // 8192.
            if (config.getBufferSize() > 1024) {
                bufferSize = config.getBufferSize();
            }

            setDownloadStorage(config.getInterceptor());
            if (config.shouldStartService()) {
                started = true;
            }

            extraFlags = config.getProgressThreshold();
            appInfoProvider = config.getAppInfo();
            // setConfigProvider stores null as well, so a config without an event handler clears
            // any provider set earlier.
            setConfigProvider(config.getEventHandler());
            setEnabled(config.isEnabled());
        }

        if (downloadInfoManager == null) {
            downloadInfoManager = new DownloadTaskManager();
        }

        if (downloadInfoProvider == null) {
            downloadInfoProvider = new DownloadServiceStarter();
        }

        if (downloadInfoHelper == null) {
            downloadInfoHelper = new IndependentServiceConnection();
        }

        if (keyValueStore == null) {
            keyValueStore = new TaskKeyHasher();
        }
        if (downloadDbHelper == null) {
            downloadDbHelper = new DownloadQueueManager();
        }
        if (downloadDelegate == null) {
            downloadDelegate = new DefaultThreadPolicy();
        }
        if (downloadStorage == null) {
            downloadStorage = new DefaultRetryPolicy();
        }

        if (downloadServiceAgent == null) {
            downloadServiceAgent = new RetryDelayPolicy();
        }

        // Out-of-range counts fall back to the pool size. On 4 cores threadPoolSize is 5, so 0 or
        // 8 both become 5, while 3 stays 3.
        if (threadCount <= 0 || threadCount > threadPoolSize) {
            threadCount = threadPoolSize;
        }
        // Registration uses appContext. Without a context it fails inside registerReceiver, which
        // prints the error and leaves the receiver unregistered.
        registerReceiver();

        // Starts the service client here instead of doing the process-name lookup, but only when
        // this call is the one that set started and the in-process download service cannot be
        // used.
        if (started && !startImmediately && !DownloadUtils2.canUseDownloadService()) {
            DownloadServiceLocator.getServiceClient(true).startService();
        } else if (DownloadUtils2.isMainThread()) {
            ExecutorService service = getBackgroundExecutor();
            if (service != null) {
                service.execute(new Runnable() {
                    @Override
                    public void run() {
                        Context context = getAppContext();
                        if (context != null) {
                            DownloadUtils2.getProcessName(context);
                        }
                    }
                });
            }
        } else {
            Context context = getAppContext();
            if (context != null) {
                DownloadUtils2.getProcessName(context);
            }
        }

        // Set last, so a call that throws midway leaves the flag false and can be repeated.
        initialized = true;
    }

    /**
     * Double-checked creation on the class lock; because the field is volatile, threads that skip
     * the lock still see the fully built instance.
     */
    public static FileChecker getKeyValueStore() {
        if (keyValueStore == null) {
            synchronized (DownloadManager.class) {
                if (keyValueStore == null) {
                    keyValueStore = new TaskKeyHasher();
                }
            }
        }
        return keyValueStore;
    }

    /**
     * Built once with 30-second connect, read and write timeouts, redirects followed, retry on
     * connection failure and HTTP/1.1 only. The dispatcher executor is read only at build time, so
     * calling setDispatcherExecutor after the first call does not change the client.
     */
    public static OkHttpClient getOkHttpClient() {

        if (okHttpClient == null) {
            synchronized (DownloadManager.class) {
                if (okHttpClient == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.connectTimeout(30000, TimeUnit.MILLISECONDS)
                            .readTimeout(30000, TimeUnit.MILLISECONDS)
                            .writeTimeout(30000, TimeUnit.MILLISECONDS)
                            .retryOnConnectionFailure(true)
                            .followRedirects(true)
                            .protocols(Collections.singletonList(Protocol.HTTP_1_1));
                    // Without a supplied executor the builder keeps OkHttp's own default
                    // dispatcher.
                    if (dispatcherExecutor != null) {

                        Dispatcher dispatcher = new Dispatcher(dispatcherExecutor);
                        builder.dispatcher(dispatcher);
                    }
                    okHttpClient = builder.build();
                }
            }
        }

        return okHttpClient;
    }

    /**
     * Uses the same slot loop as sendRequest, but for streaming responses. When cache is false the
     * mode is forced to 2, so only slot 1, the configured stream factory, is tried.
     */
    public static StreamResponse requestWithRetry(boolean cache, int id, String url, List<HttpHeader> headers,
            int network, boolean track, DownloadInfo sessionInfo) throws Exception {
        if (!cache) {
            network = 2;
        }
        int[] selected = getRetryOrder(network);
        int length = selected.length;
        Exception lastException = null;
        for (int i = 0; i < length; i++) {
            int item = selected[i];
            try {
                StreamResponse response = sendHttpRequest(id, url, headers, item, track, sessionInfo);
                if (response != null) {
                    return response;
                }
            } catch (Exception e) {
                lastException = e;
            }
        }
        if (lastException != null) throw lastException;
        return null;
    }

    /**
     * Slot 1 uses the stream factory from the config; any other slot uses the lazily created
     * default connector. A missing factory raises error code 1022, with the slot number appended
     * to the cause message.
     */
    private static StreamResponse sendHttpRequest(int id, String url, List<HttpHeader> headers, int retryAction,
            boolean track, DownloadInfo downloadInfo)
            throws IOException, DownloadException {
        StreamFactory client;
        if (retryAction == 1) {
            client = getHttpClient();
        } else {
            client = getDefaultHttpClient();
        }
        if (client == null) {
            throw new DownloadException(1022,
                    new IOException(decodeString("").intern() + retryAction));
        }
        IOException exception = null;
        long startTime = 0;
        StreamResponse response = null;
        try {
            if (track) {
                startTime = System.currentTimeMillis();
            }
            response = client.open(id, url, headers);
            return response;
        } catch (IOException e) {
            exception = e;
            throw e;
        } finally {
            // When tracking, the outcome is reported on every exit. On success the exception is
            // null; on an IOException the response is null; any other exception passes through
            // with both null.
            if (track) {
                StatReporter.reportFailure(response, url,
                        System.currentTimeMillis() - startTime, decodeString("").intern(), retryAction, exception, downloadInfo);
            }
        }
    }

    /**
     * Read under the class lock, the same lock init holds while writing it.
     */
    public static synchronized int getBufferSize() {
        return bufferSize;
    }

    /**
     * Fills the ROM name only once: a value already present is kept, and an empty value from the
     * config leaves the upper-case copy untouched.
     */
    private static void applyConfig(JSONObject config) {
        if (config == null) {
            return;
        }

        if (TextUtils.isEmpty(DownloadConstants.romName)) {
            DownloadConstants.romName = config.optString(decodeString("").intern());
            if (!TextUtils.isEmpty(DownloadConstants.romName)) {
                // The upper-case copy is updated together with the name, so the two stay in step.
                DownloadConstants.romNameUpperCase = DownloadConstants.romName.toUpperCase();
            }
        }
    }

    /**
     * Returns null until a context is set. Nothing is cached in that case, so a call made after
     * setContext still looks the service up.
     */
    public static AlarmManager getAlarmManager() {
        if (alarmManager == null) {
            synchronized (DownloadManager.class) {
                if (alarmManager == null && appContext != null) {
                    alarmManager = (AlarmManager) appContext.getSystemService(decodeString("").intern());
                }
            }
        }
        return alarmManager;
    }

    /**
     * Handled like the other collaborators: init installs a default, and getDownloadServiceAgent
     * creates one lazily.
     */
    private static volatile DownloadSpeedProvider downloadServiceAgent;

    public static DownloadStatusListener getNetworkState() {
        return networkState;
    }

    /**
     * The pool has fixed size: core and maximum counts are equal and the queue is unbounded, so
     * extra tasks wait instead of adding threads. Core threads time out after 15 idle seconds, so
     * an idle pool shrinks to zero threads.
     */
    public static ExecutorService getIoExecutor() {
        if (ioExecutor == null) {
            synchronized (DownloadManager.class) {
                if (ioExecutor == null) {
                    ThreadPoolExecutor ioThreadExecutor = new ThreadPoolExecutor(ioThreadCount, ioThreadCount, 15L,
                            TimeUnit.SECONDS,
                            new LinkedBlockingQueue(),
                            new NamedThreadFactory(decodeString("").intern(), true));
                    // If enabling the timeout fails, the error is printed and the pool is still
                    // published, only without the idle timeout.
                    try {
                        ioThreadExecutor.allowCoreThreadTimeOut(true);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    ioExecutor = ioThreadExecutor;
                }
            }
        }
        return ioExecutor;
    }

    /**
     * Same fixed-size, idle-timeout pattern as getIoExecutor, sized threadPoolSize;
     * getBackgroundExecutor and executeOnDefault also rely on it.
     */
    public static ExecutorService getDefaultExecutor() {
        if (defaultExecutor == null) {
            synchronized (DownloadManager.class) {
                if (defaultExecutor == null) {
                    ThreadPoolExecutor defaultThreadPool = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 15L,
                            TimeUnit.SECONDS, new LinkedBlockingQueue(),
                            new NamedThreadFactory(decodeString("").intern(), true));
                    try {
                        defaultThreadPool.allowCoreThreadTimeOut(true);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    defaultExecutor = defaultThreadPool;
                }
            }
        }
        return defaultExecutor;
    }

    /**
     * Keeps only the first non-null context, stored as its application context. Foreground
     * tracking starts with it at that moment, so later calls change neither the context nor the
     * tracking.
     */
    public static synchronized void setContext(Context context) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext();
            ForegroundTracker.getInstance().init(appContext);
        }
    }

    /**
     * Used for any slot other than 1 in requestWithRetry; created once and shared by all callers.
     */
    public static StreamFactory getDefaultHttpClient() {
        if (defaultHttpClient == null) {
            synchronized (DownloadManager.class) {
                if (defaultHttpClient == null) {
                    defaultHttpClient = new OkHttpDownloadConnector();
                }
            }
        }
        return defaultHttpClient;
    }

    /**
     * Used for any slot other than 1 in sendRequest; created once and shared.
     */
    public static ConnectionFactory getDefaultHttpSender() {
        if (defaultHttpSender == null) {
            synchronized (DownloadManager.class) {
                if (defaultHttpSender == null) {
                    defaultHttpSender = new OkHttpHeadFetcher();
                }
            }
        }
        return defaultHttpSender;
    }

    /**
     * Same fixed pool pattern sized threadPoolSize; getPriorityExecutor and getSerialExecutor fall
     * back to it.
     */
    public static ExecutorService getDownloadExecutor() {
        if (downloadExecutor == null) {
            synchronized (DownloadManager.class) {
                if (downloadExecutor == null) {
                    ThreadPoolExecutor downloadThreadExecutor = new ThreadPoolExecutor(downloadThreadCount,
                            downloadThreadCount, 15L, TimeUnit.SECONDS,
                            new LinkedBlockingQueue(),
                            new NamedThreadFactory(decodeString("").intern(), true));
                    try {
                        downloadThreadExecutor.allowCoreThreadTimeOut(true);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    downloadExecutor = downloadThreadExecutor;
                }
            }
        }
        return downloadExecutor;
    }

    /**
     * Phase b calls onRestoreStart and phase c calls onRestoreEnd on each non-null callback; any
     * other phase calls nothing. The list is cleared after every dispatch, other phases included,
     * so a registered callback is notified at most once.
     */
    public static void dispatchStatus(RestorePhase status) {
        synchronized (statusCallbacks) {
            if (statusCallbacks == null) {
                return;
            }
            for (TaskRestoreCallback callback : statusCallbacks) {
                if (callback != null) {
                    if (status == RestorePhase.b) {
                        callback.onRestoreStart();
                    } else if (status == RestorePhase.c) {
                        callback.onRestoreEnd();
                    }
                }
            }
            statusCallbacks.clear();
        }
    }

    /**
     * With isAsyncAllowed false the task is always queued on the background pool. With true it
     * runs inline on the calling thread, unless that thread is the main thread. Null tasks are
     * ignored.
     */
    public static void executeOnBackground(Runnable task, boolean isAsyncAllowed) {
        if (task == null) {
            return;
        }
        if (!isAsyncAllowed || DownloadUtils2.isMainThread()) {
            getBackgroundExecutor().execute(task);
        } else {
            task.run();
        }
    }

    /**
     * May return null, because no default monitor is ever created.
     */
    public static synchronized DownloadQueueStore getDownloadMonitor() {
        return downloadMonitor;
    }

    /**
     * Lazily defaults to DefaultRetryPolicy, the same default init installs.
     */
    public static DownloadInterceptor getDownloadStorage() {
        if (downloadStorage == null) {
            synchronized (DownloadManager.class) {
                if (downloadStorage == null) {
                    downloadStorage = new DefaultRetryPolicy();
                }
            }
        }
        return downloadStorage;
    }

    /**
     * A null argument leaves the current pool in place, so a supplied pool cannot be cleared back
     * to the lazily built one.
     */
    public static void setCpuExecutor(ExecutorService cpuExecutor) {
        if (cpuExecutor != null) {
            DownloadManager.cpuExecutor = cpuExecutor;
        }
    }

    private static void setSerialExecutor(ExecutorService serialExecutor) {
        if (serialExecutor != null) {
            DownloadManager.serialExecutor = serialExecutor;
        }
    }

    /**
     * started is set before the attempt, so repeated calls return at once. If starting throws,
     * including when no context has been set, the flag is cleared so a later call can try again.
     */
    public static synchronized void startService2() {
        if (started) {
            return;
        }
        started = true;
        try {
            Intent intent = new Intent(getAppContext(), DownloadHandleService.class);
            intent.setAction(decodeString("").intern());
            getAppContext().startService(intent);
            // When the in-process service cannot be used, the separate service client is started
            // as well.
            if (!DownloadUtils2.canUseDownloadService()) {
                DownloadServiceLocator.getServiceClient(true).startService();
            }
        } catch (Throwable e) {
            started = false;
            e.printStackTrace();
        }
    }

    /**
     * Calls onRunStart on each non-null listener while holding the list lock. Listeners run on the
     * caller's thread, so a listener that blocks also delays the caller.
     */
    public static void notifyProgress(DownloadRequest2 info, int errorCode) {
        synchronized (taskEventListeners) {
            for (TaskRunListener listener : taskEventListeners) {
                if (listener != null) {
                    listener.onRunStart(info, errorCode);
                }
            }
        }
    }

    /**
     * Falls back to the shared default config when there is no provider or it returns null.
     * Otherwise the provider is queried again and its result applied before it is returned, so the
     * first access also fills the ROM name.
     */
    public static JSONObject getConfig() {
        if (configProvider == null || configProvider.getConfig() == null) {
            return DownloadConstants.defaultConfig;
        }
        JSONObject config = configProvider.getConfig();
        applyConfig(config);
        return config;
    }

    /**
     * A null monitor is ignored. The delayed check is scheduled only when the info store is the
     * default DownloadTaskManager; custom stores are left alone.
     */
    public static synchronized void setDownloadMonitor(DownloadQueueStore monitor) {
        if (monitor != null) {
            downloadMonitor = monitor;
            if (downloadInfoManager instanceof DownloadTaskManager) {
                ((DownloadTaskManager) downloadInfoManager).scheduleDelayedCheck();
            }
        }
    }

    /**
     * Runs the task inline on any worker thread and queues it on the IO pool only when called from
     * the main thread. Null tasks are ignored.
     */
    public static void executeOnIo(Runnable io) {
        if (io == null) {
            return;
        }
        if (!DownloadUtils2.isMainThread()) {
            io.run();
        } else {
            getIoExecutor().execute(io);
        }
    }

    /**
     * Creates the default DownloadTaskManager on first use if init has not installed a store.
     */
    public static DownloadInfoStore getDownloadInfoManager() {
        if (downloadInfoManager == null) {
            synchronized (DownloadManager.class) {
                if (downloadInfoManager == null) {
                    downloadInfoManager = new DownloadTaskManager();
                }
            }
        }
        return downloadInfoManager;
    }

    /**
     * Locks the list as notifyProgress does, but calls onRunEnd on each listener with the given
     * code.
     */
    public static void notifyFailed(DownloadRequest2 info, int errorCode) {
        synchronized (taskEventListeners) {
            for (TaskRunListener listener : taskEventListeners) {
                if (listener != null) {
                    listener.onRunEnd(info, errorCode);
                }
            }
        }
    }

    /**
     * Slot 1 uses the connection factory from the config; any other slot uses the default header
     * fetcher. A missing factory raises error 1022, and tracking reports elapsed time and outcome
     * as in sendHttpRequest.
     */
    private static BaseResponse sendOnce(String url, List<HttpHeader> headers, int retryAction,
            boolean track, DownloadInfo downloadInfo) throws DownloadException, IOException {
        ConnectionFactory sender;
        if (retryAction == 1) {
            sender = getHttpSender();
        } else {
            sender = getDefaultHttpSender();
        }
        if (sender == null) {
            throw new DownloadException(1022,
                    new IOException(decodeString("").intern() + retryAction));
        }

        IOException exception = null;
        long startTime = 0;
        BaseResponse extraHeader = null;
        try {
            if (track) {
                startTime = System.currentTimeMillis();
            }
            extraHeader = sender.connect(url, headers);
            return extraHeader;
        } catch (IOException e) {
            exception = e;
            throw e;
        } finally {
            if (track) {
                StatReporter.reportFailure(extraHeader, url,
                        System.currentTimeMillis() - startTime, decodeString("").intern(), retryAction, exception, downloadInfo);

            }
        }
    }

    private static void setDownloadStorage(DownloadInterceptor keyValueStore) {
        if (keyValueStore != null) {
            downloadStorage = keyValueStore;
        }
    }

    private static void setHttpSender(ConnectionFactory sender) {
        if (sender != null) {
            httpSender = sender;
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Null until setContext has received a non-null context.
     */
    public static synchronized Context getAppContext() {
        return appContext;
    }

    /**
     * Lazily defaults to DefaultThreadPolicy, matching the default init installs.
     */
    public static ProgressCalculator getDownloadDelegate() {
        if (downloadDelegate == null) {
            synchronized (DownloadManager.class) {
                if (downloadDelegate == null) {
                    downloadDelegate = new DefaultThreadPolicy();
                }
            }
        }
        return downloadDelegate;
    }

    /**
     * Lazily defaults to IndependentServiceConnection, matching init.
     */
    public static DownloadServiceController getDownloadInfoHelper() {
        if (downloadInfoHelper == null) {
            synchronized (DownloadManager.class) {
                if (downloadInfoHelper == null) {
                    downloadInfoHelper = new IndependentServiceConnection();
                }
            }
        }
        return downloadInfoHelper;
    }

    /**
     * Lazily defaults to DownloadServiceStarter, matching init.
     */
    public static DownloadServiceController getDownloadInfoProvider() {
        if (downloadInfoProvider == null) {
            synchronized (DownloadManager.class) {
                if (downloadInfoProvider == null) {
                    downloadInfoProvider = new DownloadServiceStarter();
                }
            }
        }
        return downloadInfoProvider;
    }

    /**
     * Larger fixed pool of extendedThreadCount threads, e.g. 9 on 4 cores, with the same 15-second
     * idle timeout.
     */
    public static ExecutorService getCpuExecutor() {
        if (cpuExecutor == null) {
            synchronized (DownloadManager.class) {
                if (cpuExecutor == null) {
                    ThreadPoolExecutor cpuThreadExecutor = new ThreadPoolExecutor(extendedThreadCount,
                            extendedThreadCount, 15L, TimeUnit.SECONDS,
                            new LinkedBlockingQueue(),
                            new NamedThreadFactory(decodeString("").intern(), true));
                    try {
                        cpuThreadExecutor.allowCoreThreadTimeOut(true);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    cpuExecutor = cpuThreadExecutor;
                }
            }
        }
        return cpuExecutor;
    }

    /**
     * Called only from init. The receiver object is created once and reused; on any failure, for
     * example with no context, the error is printed and the registered flag stays false.
     */
    private static void registerReceiver() {
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadActionReceiver();
        }
        if (!receiverRegistered) {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(decodeString("").intern());
                appContext.registerReceiver(downloadReceiver, filter);
                receiverRegistered = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lazily defaults to RetryDelayPolicy, matching init.
     */
    public static DownloadSpeedProvider getDownloadServiceAgent() {
        if (downloadServiceAgent == null) {
            synchronized (DownloadManager.class) {
                if (downloadServiceAgent == null) {
                    downloadServiceAgent = new RetryDelayPolicy();
                }
            }
        }
        return downloadServiceAgent;
    }

    /**
     * Lazily defaults to DownloadQueueManager, matching init.
     */
    public static AbstractTaskCache getDownloadDbHelper() {

        if (downloadDbHelper == null) {
            synchronized (DownloadManager.class) {
                if (downloadDbHelper == null) {
                    downloadDbHelper = new DownloadQueueManager();
                }
            }
        }
        return downloadDbHelper;
    }

    /** The independent download process can be used when the host declares its service. */
    public static boolean isIndependentProcessEnabled() {
        // The package manager returns null when the service is not declared for this package, so
        // the result is false both without a context and without a declaration.
        Context context = getAppContext();
        return context != null && context.getPackageManager()
                .resolveService(new Intent(context, IndependentProcessDownloadService.class), 0) != null;
    }
    public static AppInfoProvider getAppInfoProvider() {
        return appInfoProvider;
    }
    public static int getExtraFlags() {
        return extraFlags;
    }

    /**
     * Uses the same inline-or-queue rule as executeOnBackground but always targets the default
     * pool, never a supplied background pool.
     */
    public static void executeOnDefault(Runnable task, boolean needAsync) {
        if (task == null) {
            return;
        }
        if (!needAsync || DownloadUtils2.isMainThread()) {
            getDefaultExecutor().execute(task);
        } else {
            task.run();
        }
    }

    public static BaseResponse sendRequestDefault(String url, List<HttpHeader> list) throws Exception {
        // Mode 0 tries the configured connection factory first, then the default one, without
        // tracking or session info.
        return sendRequest(url, list, 0, false, null);
    }

    /**
     * Maps a mode to the ordered client slots to try; slot 1 is the configured factory and slot 0
     * the default. Mode 1 gives only the default and mode 2 only the configured factory. Mode 3
     * tries the default then the configured factory, and 0 or any other value the reverse; e.g.
     * mode 7 yields {1, 0}.
     */
    private static int[] getRetryOrder(int mode) {
        switch (mode) {
            case 1:
                return new int[]{0};
            case 2:
                return new int[]{1};
            case 3:
                return new int[]{0, 1};
            case 0:
            default:
                return new int[]{1, 0};
        }
    }

    /**
     * Returns the list object itself, not a copy. The lock is released on return, so callers that
     * iterate it must lock the list themselves.
     */
    public static List<DownloaderListener> getDownloadListeners() {
        synchronized (downloadListeners) {
            return downloadListeners;
        }
    }

    /**
     * A null info yields 0; otherwise the URL and save path are passed to getConfigValue.
     */
    public static int getErrorCode(DownloadInfo info) {
        if (info == null) {
            return 0;
        } else {
            return getConfigValue(info.getUrl(), info.getSavePath());
        }
    }

    /**
     * Uses mode 0 without tracking. With tryRetry false only the configured stream factory is
     * tried, because requestWithRetry then forces mode 2.
     */
    public static StreamResponse requestSimple(boolean tryRetry, int resultCode, String url, List<HttpHeader> headers)
            throws Exception {
        return requestWithRetry(tryRetry, resultCode, url, headers, 0, false, null);
    }

    private static void setBackgroundExecutor(ExecutorService backgroundExecutor) {
        if (backgroundExecutor != null) {
            DownloadManager.backgroundExecutor = backgroundExecutor;
        }
    }

    /**
     * Read and written by init under the class lock; set only after a complete run.
     */
    private static volatile boolean initialized = false;

    public static Verifier getNotificationHandler() {
        return notificationHandler;
    }

    /**
     * Uses the retry executor from the config when one was supplied, otherwise the download pool.
     */
    public static ExecutorService getPriorityExecutor() {
        return priorityExecutor != null ? priorityExecutor : getDownloadExecutor();
    }

    public static void setNetworkState(DownloadStatusListener networkState) {
    }

    public static synchronized DownloadEngine getDownloadEngine() {
        return downloadEngine;
    }

    private static void setKeyValueStore(FileChecker keyValueStore) {
        if (keyValueStore != null) {
            DownloadManager.keyValueStore = keyValueStore;
        }
    }

    public static synchronized boolean isStarted() {
        return started;
    }

    /**
     * Uses the serial executor from the config when one was supplied, otherwise the download pool.
     */
    public static ExecutorService getSerialExecutor() {
        return serialExecutor != null ? serialExecutor : getDownloadExecutor();
    }

    /**
     * Non-positive counts are ignored; init applies the upper bound later.
     */
    private static void setThreadCount(int count) {
        if (count > 0) {
            threadCount = count;
        }
    }


    public static void setDispatcherExecutor(ExecutorService dispatcherExecutor) {
        if (dispatcherExecutor != null) {
            DownloadManager.dispatcherExecutor = dispatcherExecutor;
        }
    }

    private static void setDefaultExecutor(ExecutorService defaultExecutor) {
        if (defaultExecutor != null) {
            DownloadManager.defaultExecutor = defaultExecutor;
        }
    }

    private static void setDownloadDelegate(ProgressCalculator downloadDelegate) {
        if (downloadDelegate != null) {
            DownloadManager.downloadDelegate = downloadDelegate;
        }
    }

    public static EventListener getGlobalConfig() {
        return globalConfig;
    }

    /**
     * Assigns only while no handler is set, so the first non-null handler sticks and later ones
     * are ignored.
     */
    private static void setDownloadCallback(DownloadActionHandler callback) {
        if (downloadCallback == null) {
            downloadCallback = callback;
        }
    }

    public static synchronized boolean isDownloaderReady() {
        return downloaderReady;
    }

    private DownloadManager() {
    }

    public static ReportListener getEventInterceptor() {
        return eventInterceptor;
    }

    /**
     * 设置配置提供器，配置提供器提供了一些配置参数
     */
    public static void setConfigProvider(final ConfigProvider2 configProvider) {
        // Unlike most setters, this stores null too, clearing the provider. Settings are then
        // reloaded and the provider's config applied, which fills the ROM name if it is still
        // empty.
        DownloadManager.configProvider = configProvider;
        SettingsProvider.loadConfig();
        applyConfig(configProvider != null ? configProvider.getConfig() : null);
    }

    public static StreamFactory getHttpClient() {
        return httpClient;
    }

    public static ConnectionFactory getHttpSender() {
        return httpSender;
    }

    public static void setNotificationHandler(Verifier notificationHandler) {
        // A null handler leaves the current one in place.
        if (notificationHandler != null) {
            DownloadManager.notificationHandler = notificationHandler;
        }
    }

    public static void setEventInterceptor(ReportListener interceptor) {
        DownloadManager.eventInterceptor = interceptor;
    }

    public static DownloadActionHandler getDownloadCallback() {
        return downloadCallback;
    }

    private static void setDownloadInfoManager(DownloadInfoStore downloadInfoManager) {
        if (downloadInfoManager != null) {
            DownloadManager.downloadInfoManager = downloadInfoManager;
        }
    }

    private static void setEnabled(boolean enabled) {
        DownloadManager.enabled = enabled;
    }

    private static void setDownloadExecutor(ExecutorService downloadExecutor) {
        if (downloadExecutor != null) {
            DownloadManager.downloadExecutor = downloadExecutor;
        }
    }

    /**
     * Delegates to the store's compareVersion, with the store created lazily on first use.
     */
    public static int getConfigValue(String hashCode, String key) {
        FileChecker keyValueStore = getKeyValueStore();
        if (keyValueStore == null) {
            return 0;
        }
        return keyValueStore.compareVersion(hashCode, key);
    }

    public static void execute2(Runnable runnable) {
        // Always queues on the background pool, because executeOnBackground is called with false.
        executeOnBackground(runnable, false);
    }

    private static void setPriorityExecutor(ExecutorService priorityExecutor) {
        if (priorityExecutor != null) {
            DownloadManager.priorityExecutor = priorityExecutor;
        }
    }


    /**
     * A supplied pool replaces the lazily built one; getIoExecutor then returns it without
     * building its own.
     */
    private static void setIoExecutor(ExecutorService executor) {
        if (executor != null) {
            ioExecutor = executor;
        }
    }

    public static ExecutorService getBackgroundExecutor() {
        // Falls back to the default pool, which is built on demand.
        return backgroundExecutor != null ? backgroundExecutor : getDefaultExecutor();
    }


    // Decodes an obfuscated string literal.
    private static String decodeString(String key) {
        // Changes each character by a rule chosen from its index modulo 4: indices 0, 1 and 2 are
        // XORed with their own constant, and index 3 is bit-complemented. The compound assignment
        // keeps each XOR result to the low 16 bits. For example, index 5 uses the second rule.
        StringBuilder builder = new StringBuilder();
        char[] chars = key.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            int k = i % 4;
            switch (k) {
                case 0: c ^= 0x44c42; break;
                case 1: c ^= 0x587e8aeb; break;
                case 2: c ^= 0xb75015a1; break;
                default: c = (char) ~c; break;
            }
            builder.append(c);
        }
        return builder.toString();
    }
}
