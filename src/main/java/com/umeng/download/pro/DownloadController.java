/*
 * Coordinates one app-download task on Android. Callers configure it with a request, options and
 * settings and then call start(), which caches them, launches a background QueryTask to find an
 * existing download for the URL and attach a status listener, and binds event listeners keyed by
 * int. Click entry points in updateProgress first try to open the app through tryStart, and
 * otherwise go through downloadAction or handleResume into handleTask and handleDownload, which
 * either start a new download (after an optional storage-permission request and a scheduler
 * callback) or act on the existing task's status. Status updates reach onMessage on the main
 * looper through WeakHandler and are ignored once running is false. isRetryable removes listeners
 * and, when none remain, stops the controller and clears its task state.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ss.android.socialbase.appdownloader.DownloadHandlerService;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as both the fluent request builder and the message target of its own handler, so builder
 * calls and status messages share the fields below.
 */
public class DownloadController implements DownloadRequestBuilder, WeakHandler.MessageCallback {
    private static final String TAG;
    /**
     * Read once in the constructor; picks addListenerWithOption(id, callback, false) over
     * addListener when QueryTask attaches the status callback.
     */
    private final boolean legacyDispatch;
    private final WeakHandler handler;
    /**
     * Values are either a DownloadParams or a SoftReference to one, depending on the policy seen
     * in bindEvent, so readers go through DownloadController2.getListeners instead of casting the
     * values directly.
     */
    private final Map<Integer, Object> listeners;
    /**
     * Built around the same main-looper handler; it is the listener attached to download tasks in
     * QueryTask and the one passed to startDownload.
     */
    private final DownloadListener callback;
    /**
     * Held weakly so the controller does not keep an Activity alive; getContext falls back to
     * AdConfig.getContext() once it is cleared.
     */
    private WeakReference<Context> contextRef;
    /**
     * Stays -1 until setRequest or updateProgress with a cached id assigns it, so cache writes
     * made earlier are keyed by -1.
     */
    private long taskId;
    private DownloadError downloadRequest;
    private ActionCallback downloadConfig;
    private DownloadCallback downloadSettings;
    /**
     * Latest known task state, set by QueryTask results and by what-3 messages, and cleared by
     * isRetryable; most branches treat null as no existing download.
     */
    private DownloadInfo downloadInfo;
    private DownloadController2 taskManager;
    /**
     * True when the settings report activity index 0; it is recomputed only in setConfig, not when
     * settings change later.
     */
    private boolean autoResume;
    /**
     * Set by start and cleared by isRetryable; it gates onMessage and is what isValid reports.
     */
    private boolean running;
    private DownloadScheduler resumeHelper;
    private Snapshot resultHolder;
    /**
     * One-shot listener: dispatchResult uses it once and then drops it, and it may also disappear
     * under memory pressure.
     */
    private SoftReference<ProgressCallback> listenerRef;
    /**
     * Time of the last full teardown in isRetryable, returned by getTimeout; 0 until then.
     */
    private long lastStopTime;
    private QueryTask queryTask;

    static {
        TAG = "";
    }

    public DownloadController() {
        // Bound to the main looper, so onMessage and the posted runnables run on the UI thread
        // whatever thread sends them.
        handler = new WeakHandler(Looper.getMainLooper(), this);
        listeners = new ConcurrentHashMap<>();
        callback = new DownloadController2.StatusForwarder(handler);
        taskId = -1L;
        downloadRequest = null;
        downloadConfig = null;
        downloadSettings = null;
        taskManager = new DownloadController2();
        resumeHelper = new DownloadScheduler(handler);
        // Evaluated once per controller, so a change to this setting applies only to controllers
        // created afterwards.
        legacyDispatch = SettingsProvider.getDefault().isEnabled(decodeString43("").intern());
    }

    public DownloadController setConfig(ActionCallback config) {
        downloadConfig = config;
        // Uses the settings present at this call; if setSettings runs afterwards, autoResume keeps
        // the old value.
        autoResume = (getSettings().getActivityIndex() == 0);
        // Stored under the current taskId, which is still -1 if setRequest has not run yet.
        RecordCache.getInstance().putConfig(taskId, getConfig());
        return this;
    }

    private void startQueryTask() {
        // Cancels an unfinished earlier query so its late result cannot overwrite state;
        // handleResult checks isCancelled before doing anything.
        if (queryTask != null && queryTask.getStatus() != AsyncTask.Status.FINISHED) {
            queryTask.cancel(true);
        }
        queryTask = new QueryTask();
        // Needs downloadRequest to be set. Parameters are the URL then the package name, and
        // doQuery reads only the first.
        TaskExecutor.execute(queryTask, new String[]{downloadRequest.getDownloadUrl(), downloadRequest.getPackageName()});
    }

    @Override
    public void start() {
        // Set before the query starts so that status messages produced by it are not dropped by
        // onMessage.
        running = true;
        RecordCache.getInstance().putConfig(taskId, getConfig());
        RecordCache.getInstance().putState(taskId, getSettings());
        taskManager.setTaskId(taskId);
        startQueryTask();
        // With the setting at its default of 1, a placeholder listener is bound under
        // Integer.MIN_VALUE; it keeps the map non-empty, so isRetryable with any other key does
        // not tear down the controller, while id 0 still clears everything.
        if (AdConfig.getSettings().optInt(decodeString43("").intern(), 1) == 1) {
            if (listeners.get(Integer.MIN_VALUE) == null) {
                bindEvent(Integer.MIN_VALUE, new NoOpTaskListener());
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Messages that arrive after isRetryable stopped the controller, or before start, are
        // discarded.
        if (msg == null || !running) {
            return;
        }
        switch (msg.what) {
            // Status update carrying a DownloadInfo; sendInfoMessage posts the same kind of
            // message for synthetic failures.
            case 3:
                downloadInfo = ((DownloadInfo) msg.obj);
                taskManager.dispatchMessage(msg, getResultHolder(), listeners);
                break;

            case 4: // Resume action trigger
                // An installed interceptor can veto the delayed action entirely, skipping both the
                // report and the action.
                if (AdConfig.getActionInterceptor() != null && AdConfig.getActionInterceptor().intercept()) {
                    return;
                }
                // Passing false below means no second click event is reported, because tryStart
                // already reported one.
                DownloadEventReporter.getInstance().reportDeepLinkResult(taskId, false, 2);
                handleResume(false);
                break;

            case 5: // Download action trigger
                if (AdConfig.getActionInterceptor() != null && AdConfig.getActionInterceptor().intercept()) {
                    return;
                }
                DownloadEventReporter.getInstance().reportDeepLinkResult(taskId, false, 1);
                downloadAction(false);
                break;

            default:
                break;
        }
    }

    /**
     * Returns false without side effects when canDownload rejects the request, which lets
     * updateProgress fall through to the normal download or resume path.
     */
    private boolean tryStart(int source) {
        if (!canDownload()) {
            return false;
        }
        // Maps the click source to the delayed message type: source 1 gives 5 (download action)
        // and source 2 gives 4 (resume action); any other source leaves -1, which onMessage
        // ignores.
        int reportType = -1;
        String packageName = downloadRequest.getSession().getUserId();
        switch (source) {
            case 1:
                reportType = 5;
                break;
            case 2:
                reportType = 4;
                break;
            default:
                break;
        }
        DownloadEventReporter.getInstance().reportClickEvent(taskId, source);
        // Tries to launch an activity for the target read from the request session; the result
        // decides whether a delayed follow-up is queued.
        boolean result = AppLinkOpener.tryStartActivity(AdConfig.getContext(), packageName);
        if (result) {
            Message delayedMsg = Message.obtain();
            delayedMsg.what = reportType;
            delayedMsg.obj = downloadRequest.getId();
            // Example: updateProgress(id, 1) reaches here with reportType 5; after the delay,
            // onMessage receives what 5 and runs downloadAction(false), unless an interceptor
            // vetoes it or the controller stopped in the meantime.
            handler.sendMessageDelayed(delayedMsg, DelayedTaskHandler.getInstance().getDelay());
            DelayedTaskHandler.getInstance().scheduleTask(reportType, downloadRequest, downloadConfig);
        } else {
            // A failed launch is reported with code 0, next to the codes 1 and 2 that onMessage
            // reports.
            DownloadEventReporter.getInstance().reportDeepLinkResult(taskId, false, 0);
        }
        return result;
    }

    /**
     * Returns at once on an empty map, leaving downloadInfo untouched; otherwise every listener is
     * reset and the known task is marked -4, which QueryTask.handleResult later treats as a reason
     * to drop it.
     */
    public void cancelAll() {
        if (listeners.size() == 0) {
            return;
        }
        for (DownloadParams listener : DownloadController2.getListeners(listeners)) {
            listener.onReset();
        }
        if (downloadInfo != null) {
            downloadInfo.setStatus(-4);
        }
    }

    /**
     * Id 0 removes every listener, including the placeholder from start; any other id removes just
     * that key. It returns false while listeners remain and true after a full teardown.
     */
    @Override
    public boolean isRetryable(int id) {
        if (id == 0) {
            listeners.clear();
        } else {
            listeners.remove(id);
        }
        if (!listeners.isEmpty()) {
            return false;
        }
        // Cleared first so that any message still in flight is ignored by onMessage while the
        // teardown runs.
        running = false;
        lastStopTime = System.currentTimeMillis();
        if (downloadInfo != null) {
            com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(AdConfig.getContext()).startWithoutListener(downloadInfo.getId());
        }
        if (queryTask != null && queryTask.getStatus() != AsyncTask.Status.FINISHED) {
            queryTask.cancel(true);
        }
        // Runs before downloadInfo is cleared because both this call and the log line below read
        // it.
        taskManager.onTaskFinished(downloadInfo);
        StringBuilder sb = new StringBuilder();
        sb.append(decodeString43("").intern());
        sb.append(downloadInfo == null ? "" : downloadInfo.getName());
        com.umeng.umzid.pro.LogUtils.logDebug(TAG, sb.toString(), null);
        // Drops pending messages, including the delayed follow-up queued by tryStart, so no action
        // fires after teardown.
        handler.removeCallbacksAndMessages(null);
        resultHolder = null;
        downloadInfo = null;
        return true;
    }

    /**
     * Type 1 is the download click and type 2 the resume click; anything else throws. A positive
     * id with a cache entry switches this controller to that request; otherwise the current
     * request is kept.
     */
    @Override
    public void updateProgress(long id, int type) {
        if (type != 2 && type != 1) {
            throw new IllegalArgumentException(decodeString43("").intern());
        }
        if (id > 0L) {
            DownloadError entry = RecordCache.getInstance().getEntry(id);
            if (entry != null) {
                downloadRequest = entry;
                taskId = id;
                taskManager.setTaskId(this.taskId);
            }
        } else {
            // A non-positive id only records the current stack; processing continues with whatever
            // request is already set.
            PackageUtils.reportCurrentStack();
        }
        // When the task manager handles the click as an install, neither the app-launch attempt
        // nor the download path runs.
        if (taskManager.tryInstall(getContext(), type, autoResume)) {
            return;
        }
        // The default case sits between the two real cases, but each case ends with break, so
        // there is no fall-through.
        boolean started = tryStart(type);
        switch (type) {
            case 1:
                if (!started) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(decodeString43("").intern());
                    sb.append(id);
                    sb.append(decodeString43("").intern());
                    com.umeng.umzid.pro.LogUtils.logDebug(TAG, sb.toString(), null);
                    downloadAction(true);
                }
                break;

            default:
                break;

            case 2:
                if (!started) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(decodeString43("").intern());
                    sb.append(id);
                    sb.append(decodeString43("").intern());
                    com.umeng.umzid.pro.LogUtils.logDebug(TAG, sb.toString(), null);
                    handleResume(true);
                }
                break;
        }
    }

    /**
     * The new-download branch is taken when nothing is known about the task, or its status is not
     * -3 and the download manager reports it as not running; otherwise the existing task is acted
     * on according to its status. The flag only controls the click report with source 2.
     */
    private void handleDownload(final boolean flag) {
        com.umeng.umzid.pro.LogUtils.logDebug(TAG, decodeString43("").intern(), null);
        if (downloadInfo == null || (downloadInfo.getStatus() != -3 && !com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(AdConfig.getContext()).isTaskRunning(downloadInfo.getId()))) {
            if (flag) {
                DownloadEventReporter.getInstance().reportClickEvent(taskId, 2);
            }
            // A non-zero value from the request skips the storage-permission request; otherwise
            // the download proceeds only after the permission callback grants it, and a denial
            // only logs.
            if (ConfigReader.readIntFrom(downloadRequest) != 0) {
                checkAndDownload();
            } else {
                com.umeng.umzid.pro.LogUtils.logDebug(TAG, decodeString43("").intern(), null);
                taskManager.requestStoragePermission(new PathCallback() {
                    @Override
                    public void onGranted() {
                        com.umeng.umzid.pro.LogUtils.logDebug(TAG, decodeText("").intern(), null);
                        checkAndDownload();
                    }

                    @Override
                    public void onDenied(String msg) {
                        com.umeng.umzid.pro.LogUtils.logDebug(TAG, decodeText("").intern(), null);
                    }

                    private static String decodeText(String text) {
                        StringBuilder _builder = new StringBuilder();
                        char[] _chars = text.toCharArray();
                        for (int _i = 0; _i < _chars.length; _i++) {
                            switch (_i % 4) {
                                case 0:
                                    _builder.append((char) (_chars[_i] ^ 0x41870));
                                    break;
                                case 1:
                                    _builder.append((char) (_chars[_i] ^ 0x58658240));
                                    break;
                                case 2:
                                    _builder.append((char) (_chars[_i] ^ 0x77f4007f));
                                    break;
                                default:
                                    _builder.append((char) (~_chars[_i]));
                                    break;
                            }
                        }
                        return _builder.toString();
                    }
                });
            }
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(decodeString43("").intern());
            sb.append(downloadInfo.getStatus());
            com.umeng.umzid.pro.LogUtils.logDebug(TAG, sb.toString(), null);
            // Existing-task path: the task manager is told about the current status before the
            // request's status value is copied onto the info.
            taskManager.onTaskStatusChanged(downloadInfo);
            if (downloadInfo != null && downloadRequest != null) {
                downloadInfo.setExtraStatus(downloadRequest.getStatusValue());
            }
            final int status = downloadInfo.getStatus();
            final int downloadId = downloadInfo.getId();
            final SessionInfo2 message = RecordCache.getInstance().findMessageFor(downloadInfo);
            // Statuses -4, -2 and -1 go to the resume scheduler below; any other status is passed
            // straight to AppDownloadManager.
            if (status != -4 && status != -2 && status != -1) {
                // Marking the scheduler as running makes any pending scheduler callback return
                // early, so it cannot repeat this action.
                if (DownloadStatusHelper.isHandledStatus(status)) {
                    resumeHelper.setRunning(true);
                }
                com.ss.android.socialbase.appdownloader.AppDownloadManager.getInstance().handleDownloadAction(AdConfig.getContext(), downloadId, status);
                DownloadStatusHelper.handleStatus(message, downloadInfo, status);
            } else {
                // Records the current time and the bytes downloaded so far on the stored message
                // before a resume is scheduled.
                if (message != null) {
                    message.setDuration(System.currentTimeMillis());
                    message.setLastSendTime(downloadInfo.getDownloadedBytes());
                }
                downloadInfo.setTaskResumed(false);
                // Configure resume scheduler
                resumeHelper.setTaskInfo(new RecordCache.RecordSnapshot(taskId, downloadRequest, getConfig(), getSettings()));
                // The scheduler gets the downloaded and total bytes; the callback re-issues the
                // download action only if the scheduler has not been marked running meanwhile.
                resumeHelper.schedule(downloadId, downloadInfo.getDownloadedBytes(), downloadInfo.getTotalBytes(), new Callback() {
                    @Override
                    public void onComplete() {
                        if (resumeHelper.isRunning()) {
                            return;
                        }
                        com.ss.android.socialbase.appdownloader.AppDownloadManager.getInstance().handleDownloadAction(AdConfig.getContext(), downloadId, status);
                    }

                    private static String decodeText(String text) {
                        StringBuilder _builder = new StringBuilder();
                        char[] _chars = text.toCharArray();
                        for (int _i = 0; _i < _chars.length; _i++) {
                            switch (_i % 4) {
                                case 0:
                                    _builder.append((char) (_chars[_i] ^ 0x1f2b5));
                                    break;
                                case 1:
                                    _builder.append((char) (_chars[_i] ^ 0x5677df83));
                                    break;
                                case 2:
                                    _builder.append((char) (_chars[_i] ^ 0xac20e0a2));
                                    break;
                                default:
                                    _builder.append((char) (~_chars[_i]));
                                    break;
                            }
                        }
                        return _builder.toString();
                    }
                });
            }
        }
    }

    /**
     * Uses the one-shot listener from setDownloadListener when it is still reachable and then
     * clears it, so a second call goes to the global action handler.
     */
    private void dispatchResult() {
        if (listenerRef == null || listenerRef.get() == null) {
            AdConfig.getActionHandler().onDownloadAction(getContext(), downloadRequest, getSettings(), getConfig());
        } else {
            listenerRef.get().handleAction(downloadRequest, getConfig(), getSettings());
            listenerRef = null;
        }
    }

    /**
     * Builds the record stored for this download attempt. When the per-source setting is above 1,
     * it marks the record if the package is installed; getPackageInfo throws for a missing
     * package, the catch swallows that, and the flag is left unset.
     */
    private SessionInfo2 buildDownloadInfo(DownloadError entry, int source) {
        SessionInfo2 message = new SessionInfo2(entry, getConfig(), getSettings(), source);
        final SettingsProvider settings = SettingsProvider.get(source);
        if (settings.getInt(decodeString43("").intern(), 1) > 1) {
            try {
                String pkg = downloadRequest.getPackageName();
                if (!TextUtils.isEmpty(pkg)) {
                    PackageManager packageManager = AdConfig.getContext().getPackageManager();
                    message.setCrashed(packageManager.getPackageInfo(pkg, 0) != null);
                }
            } catch (Throwable e) {
            }
        }
        return message;
    }

    /**
     * Prefers the caller's context while it is still reachable.
     */
    private Context getContext() {
        return (contextRef == null || contextRef.get() == null)
                ? AdConfig.getContext()
                : contextRef.get();
    }

    // Methods from DownloadRequestBuilder interface..

    @Override
    public DownloadRequestBuilder withContext(Context context) {
        return setContext(context);
    }

    @Override
    public DownloadRequestBuilder setDownloadListener(ProgressCallback listener) {
        if (listener == null) {
            listenerRef = null;
        } else {
            listenerRef = new SoftReference<>(listener);
        }
        return this;
    }

    @Override
    public DownloadRequestBuilder withOptions(ActionCallback config) {
        return setConfig(config);
    }

    @Override
    public DownloadRequestBuilder withRequest(DownloadError entry) {
        return setRequest(entry);
    }

    /**
     * A null context keeps the previous weak reference, but it is still passed on to
     * AdConfig.setContext.
     */
    public DownloadController setContext(Context context) {
        if (context != null) {
            contextRef = new WeakReference<>(context);
        }
        AdConfig.setContext(context);
        return this;
    }

    /**
     * A null request is ignored. Otherwise it is cached and becomes the current task, and taskId
     * is taken from it.
     */
    public DownloadController setRequest(DownloadError request) {
        if (request != null) {
            RecordCache.getInstance().putEntry(request);
            taskId = request.getId();
            downloadRequest = request;
            // Installable requests must be AdDownloadModel instances, or the cast throws. The
            // stored record's end time is set to 3 and saved only when it differs, which avoids a
            // redundant write.
            if (DownloadHelper.isInstallable(request)) {
                ((AdDownloadModel) request).setModelType(3L);
                SessionInfo2 msg = RecordCache.getInstance().getMessage(taskId);
                if (msg != null && msg.getEndTime() != 3L) {
                    msg.setEndTime(3L);
                    PreferenceStore.getInstance().saveMessage(msg);
                }
            }
        }
        return this;
    }

    @Override
    public DownloadController bindEvent(int key, DownloadParams listener) {
        if (listener != null) {
            int policy = AdConfig.getSettings().optInt(decodeString43("").intern());
            if (policy == 1) {
                listeners.put(key, listener);
            } else {
                listeners.put(key, new SoftReference<>(listener));
            }
        }
        return this;
    }

    /**
     * Does nothing until a task is known. true re-enables the task through the secondary listener
     * and setTaskOption; false sends the task id to DownloadHandlerService through a service
     * intent.
     */
    @Override
    public void setEnabled(final boolean enabled) {
        if (downloadInfo != null) {
            if (enabled) {
                DownloadInstallListener secondaryListener = com.ss.android.socialbase.appdownloader.AppDownloadManager.getInstance().getSecondaryListener();
                if (secondaryListener != null) {
                    secondaryListener.a(downloadInfo.getId(), false);
                }
                com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext())
                        .setTaskOption(downloadInfo.getId(), true);
            } else {
                Intent httpClient = new Intent(AdConfig.getContext(), DownloadHandlerService.class);
                httpClient.setAction(decodeString43("").intern());
                httpClient.putExtra(decodeString43("").intern(), downloadInfo.getId());
                AdConfig.getContext().startService(httpClient);
            }
        }
    }

    @Override
    public void reset() {
        // Removes only this controller's cache entries; listeners and downloadInfo are left as
        // they are.
        RecordCache.getInstance().removeById(taskId);
    }

    public boolean hasDownloadInfo() {
        return downloadInfo != null;
    }

    /**
     * A true flag means a direct user click, so a click event with source 1 is reported; the
     * delayed path from onMessage passes false.
     */
    private void downloadAction(boolean isLaunchAd) {
        if (isLaunchAd) {
            DownloadEventReporter.getInstance().reportClickEvent(taskId, 1);
        }
        handleTask(isLaunchAd);
    }

    /**
     * Listeners get onStart before the download is started. startDownload returns the method used,
     * and 0 means it did not start.
     */
    private void prepareDownload() {
        for (DownloadParams listener : DownloadController2.getListeners(listeners)) {
            listener.onStart(downloadRequest, getSettings());
        }
        int downloadMethod = taskManager.startDownload(AdConfig.getContext(), callback);
        SessionInfo2 message = buildDownloadInfo(downloadRequest, downloadMethod);
        RecordCache.getInstance().putMessage(message);
        // The source type and timestamps are set after putMessage; the cache is handed this same
        // record object.
        message.setSourceType(downloadMethod);
        message.setDuration(System.currentTimeMillis());
        message.setLastSendTime(0L);
        StringBuilder sb = new StringBuilder();
        sb.append(decodeString43("").intern());
        sb.append(downloadMethod);
        com.umeng.umzid.pro.LogUtils.logDebug(TAG, sb.toString(), null);
        // Non-zero: a callback is ensured when no task is known yet, or the known task's status is
        // reported.
        if (downloadMethod != 0) {
            if (downloadInfo == null) {
                taskManager.ensureCallback();
            } else {
                taskManager.onTaskStatusChanged(downloadInfo);
            }
        } else {
            // On failure a synthetic info with status -1 is posted through the handler, so
            // listeners learn of it via onMessage case 3 like any other status, and the error is
            // reported with code 2.
            DownloadInfo failedInfo = new DownloadInfo.Builder(downloadRequest.getDownloadUrl()).build();
            failedInfo.setStatus(-1);
            sendInfoMessage(failedInfo);
            DownloadEventReporter.getInstance().reportDownloadError(taskId, new DownloadException(2, decodeString43("").intern()));
            PackageUtils.reportCurrentStack();
        }

        // Some flows also hand the request to the action handler or the one-shot listener right
        // after starting.
        if (taskManager.isNonInteractive(hasDownloadInfo())) {
            StringBuilder sb_1 = new StringBuilder();
            sb_1.append(decodeString43("").intern());
            sb_1.append(downloadMethod);
            com.umeng.umzid.pro.LogUtils.logDebug(TAG, sb_1.toString(), null);
            dispatchResult();
        }
    }

    /**
     * Schedules with zero id and byte counts because no task exists yet; prepareDownload runs only
     * if the scheduler has not been marked running when the callback fires.
     */
    private void checkAndDownload() {
        // Callback after schedule task finished
        resumeHelper.setTaskInfo(new RecordCache.RecordSnapshot(taskId, downloadRequest,
                        getConfig(), getSettings()));
        resumeHelper.schedule(0, 0L, 0L, new Callback() {
            @Override
            public void onComplete() {
                if (resumeHelper.isRunning()) {
                    return;
                }
                prepareDownload();
            }

            private static String decodeText(String text) {
                StringBuilder _builder = new StringBuilder();
                char[] _chars = text.toCharArray();
                for (int _i = 0; _i < _chars.length; _i++) {
                    switch (_i % 4) {
                        case 0:
                            _builder.append((char) (_chars[_i] ^ 0x4430d));
                            break;
                        case 1:
                            _builder.append((char) (_chars[_i] ^ 0x58740a68));
                            break;
                        case 2:
                            _builder.append((char) (_chars[_i] ^ 0x87970ae1));
                            break;
                        default:
                            _builder.append((char) (~_chars[_i]));
                            break;
                    }
                }
                return _builder.toString();
            }
        });
    }

    /**
     * Created lazily and reset to null by isRetryable, so a restarted controller starts from a
     * fresh snapshot.
     */
    private Snapshot getResultHolder() {
        if (resultHolder == null) {
            resultHolder = new Snapshot();
        }
        return resultHolder;
    }

    /**
     * All three gates must pass for tryStart to attempt an app launch: a non-zero setting disables
     * it, and the request source and task state must both be accepted.
     */
    private boolean canDownload() {
        if (AdConfig.getSettings().optInt(decodeString43("").intern(), 0) != 0) {
            return false;
        }

        if (!DelayedTaskHandler.hasValidSource(downloadRequest)) {
            return false;
        }

        if (!DelayedTaskHandler.isErrorCode(downloadInfo)) {
            return false;
        }

        return true;
    }

    /**
     * Cached under the current taskId; autoResume is not recomputed here.
     */
    public DownloadController setSettings(DownloadCallback requestCreator) {
        downloadSettings = requestCreator;
        RecordCache.getInstance().putState(taskId, getSettings());
        return this;
    }

    /**
     * When the task manager says no install or download is needed for the current info, the click
     * goes straight to dispatchResult.
     */
    private void handleTask(final boolean legacyHandle) {
        com.umeng.umzid.pro.LogUtils.logDebug(TAG, decodeString43("").intern(), null);
        if (taskManager.needsInstall(downloadInfo)) {
            com.umeng.umzid.pro.LogUtils.logDebug(TAG, decodeString43("").intern(), null);
            handleDownload(legacyHandle);
        } else {
            com.umeng.umzid.pro.LogUtils.logDebug(TAG, decodeString43("").intern(), null);
            dispatchResult();
        }
    }

    /**
     * Goes through the handler, so the info is dropped if the controller is not running when the
     * message is handled.
     */
    private void sendInfoMessage(DownloadInfo downloadInfo) {
        Message message = Message.obtain();
        message.what = 3;
        message.obj = downloadInfo;
        handler.sendMessage(message);
    }

    /**
     * Option 1 hands the request to dispatchResult instead of touching the download; any other
     * value runs the download path.
     */
    private void handleResume(boolean isLaunchAd) {
        int downloadOption = taskManager.getOptionalFlag(autoResume);
        if (downloadOption == 1) {
            if (isLaunchAd) {
                DownloadEventReporter.getInstance().reportClickEvent(taskId, 1);
            }
            dispatchResult();
        } else {
            forwardDownload(isLaunchAd);
        }
    }

    private void forwardDownload(boolean legacyHandle) {
        handleDownload(legacyHandle);
    }

    /**
     * When unset, a new default is built on every call, so changes made to a returned default are
     * not kept.
     */
    private DownloadCallback getSettings() {
        return downloadSettings == null
                ? new DefaultDownloadCallback.Builder().build()
                : downloadSettings;
    }

    /**
     * Posted to the main looper so listeners get the snapshot on the UI thread; running is not
     * checked here.
     */
    public void notifyListeners() {
        Runnable notifyTask = new Runnable() {
            @Override
            public void run() {
                for (DownloadParams listener : DownloadController2.getListeners(listeners)) {
                    listener.onSnapshot(getResultHolder());
                }
            }

            private static String decodeText(String text) {
                StringBuilder _builder = new StringBuilder();
                char[] _chars = text.toCharArray();
                for (int _i = 0; _i < _chars.length; _i++) {
                    switch (_i % 4) {
                        case 0:
                            _builder.append((char) (_chars[_i] ^ 0x53398));
                            break;
                        case 1:
                            _builder.append((char) (_chars[_i] ^ 0x59fa98e9));
                            break;
                        case 2:
                            _builder.append((char) (_chars[_i] ^ 0x13622ff2));
                            break;
                        default:
                            _builder.append((char) (~_chars[_i]));
                            break;
                    }
                }
                return _builder.toString();
            }
        };
        handler.post(notifyTask);
    }

    @Override
    public boolean isValid() {
        return running;
    }

    /**
     * Like getSettings, a fresh default is built each time no options were set.
     */
    private ActionCallback getConfig() {
        return downloadConfig == null
                ? new DefaultActionCallback.Builder().build()
                : downloadConfig;
    }

    @Override
    public DownloadRequestBuilder withHeaders(DownloadCallback requestCreator) {
        return setSettings(requestCreator);
    }

    @Override
    public long getTimeout() {
        return lastStopTime;
    }

    /**
     * Each character is XORed with one of three keys or bitwise complemented, chosen by its index
     * modulo 4; the cast to char keeps the low 16 bits of the result.
     */
    private static String decodeString43(String obfuscated) {
        StringBuilder _builder = new StringBuilder();
        char[] _chars = obfuscated.toCharArray();
        for (int _i = 0; _i < _chars.length; _i++) {
            switch (_i % 4) {
                case 0:
                    _builder.append((char) (_chars[_i] ^ 0x62f23));
                    break;
                case 1:
                    _builder.append((char) (_chars[_i] ^ 0x5b7942d4));
                    break;
                case 2:
                    _builder.append((char) (_chars[_i] ^ 0x441e59e7));
                    break;
                default:
                    _builder.append((char) (~_chars[_i]));
                    break;
            }
        }
        return _builder.toString();
    }

    /**
     * Single-method callback that receives a long value.
     */
    interface TickListener {
        private static String decodeText(String text) {
            StringBuilder _builder = new StringBuilder();
            char[] _chars = text.toCharArray();
            for (int _i = 0; _i < _chars.length; _i++) {
                switch (_i % 4) {
                    case 0:
                        _builder.append((char) (_chars[_i] ^ 0x31ab7));
                        break;
                    case 1:
                        _builder.append((char) (_chars[_i] ^ 0x580eafe2));
                        break;
                    case 2:
                        _builder.append((char) (_chars[_i] ^ 0xe8d86528));
                        break;
                    default:
                        _builder.append((char) (~_chars[_i]));
                        break;
                }
            }
            return _builder.toString();
        }

        void onTick(long arg0);
    }

    /**
     * Completion callback used with the resume scheduler; the implementations here check isRunning
     * before acting.
     */
    interface Callback {
        private static String decodeText(String text) {
            StringBuilder _builder = new StringBuilder();
            char[] _chars = text.toCharArray();
            for (int _i = 0; _i < _chars.length; _i++) {
                switch (_i % 4) {
                    case 0:
                        _builder.append((char) (_chars[_i] ^ 0x24ae7));
                        break;
                    case 1:
                        _builder.append((char) (_chars[_i] ^ 0x569ee829));
                        break;
                    case 2:
                        _builder.append((char) (_chars[_i] ^ 0x43c6ed24));
                        break;
                    default:
                        _builder.append((char) (~_chars[_i]));
                        break;
                }
            }
            return _builder.toString();
        }

        void onComplete();
    }

    /**
     * Looks up an existing download off the main thread and reconciles it with the controller's
     * state on the main thread.
     */
    private class QueryTask extends AsyncTask {
        /**
         * Returns null for a null key array or an empty URL. It first searches by URL and the
         * request's save path, when one is set, then falls back to a URL-only lookup in
         * AppDownloadManager.
         */
        protected DownloadInfo doQuery(String... key) {
            DownloadInfo downloadInfo = null;
            if (key == null || (key.length >= 1 && TextUtils.isEmpty(key[0]))) {
                return null;
            }

            String downloadKey = key[0];
            if (DownloadController.this.downloadRequest != null && !TextUtils.isEmpty(DownloadController.this.downloadRequest.getSavePath())) {
                downloadInfo = com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(AdConfig.getContext()).findTaskInfo(downloadKey, DownloadController.this.downloadRequest.getSavePath());
            }
            if (downloadInfo == null) {
                downloadInfo = com.ss.android.socialbase.appdownloader.AppDownloadManager.getInstance().getDownloadInfo(AdConfig.getContext(), downloadKey);
            }
            return downloadInfo;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs on a worker thread; the parameters are the String array passed from
            // startQueryTask.
            return doQuery(((String[]) objects));
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult(((DownloadInfo) result));
        }

        /**
         * Runs on the main thread. It bails out if this query was cancelled or no request is set.
         */
        protected void handleResult(DownloadInfo entry) {
            super.onPostExecute(entry);
            if (isCancelled() || DownloadController.this.downloadRequest == null) {
                return;
            }

            try {
                // The app-update check decides the branches below: an active state means the
                // target is treated as already available.
                final TaskState taskState = PackageUtils.checkAppUpdate(downloadRequest.getPackageName(), downloadRequest.getVersionCode(), downloadRequest.getVersionName());
                DurationReporter.getInstance().reportDuration(downloadRequest.getVersionCode(), taskState.getCode(), RecordCache.getInstance().findMessageFor(entry));
                boolean active = taskState.isActive();
                // Existing-task branch: the found task has a real id and either the app check is
                // active or addTask returns false for it.
                if (entry != null && entry.getId() != 0
                        && (active || !com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(AdConfig.getContext()).addTask(entry))) {
                    // Load existed task
                    com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(AdConfig.getContext()).startWithoutListener(entry.getId());
                    // A -4 status set by cancelAll wins: the found task is not adopted, and
                    // listeners are notified with null.
                    if (downloadInfo != null && downloadInfo.getStatus() == -4) {
                        downloadInfo = null;
                    } else {
                        downloadInfo = entry;
                        if (legacyDispatch) {
                            com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(AdConfig.getContext())
                                    .addListenerWithOption(downloadInfo.getId(), callback, false);
                        } else {
                            com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(AdConfig.getContext())
                                    .addListener(downloadInfo.getId(), callback);
                        }
                    }
                    taskManager.notifyListeners(downloadInfo, getResultHolder(), DownloadController2.getListeners(listeners));
                } else {
                    // Other branch: a found task that addTask accepts has its notification removed
                    // and the current info dropped; any info still held is restarted and
                    // re-attached to the callback.
                    if (entry != null && com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(AdConfig.getContext()).addTask(entry)) {
                        com.ss.android.socialbase.downloader.notification.DownloadNotificationManager.getInstance().removeAndCancel(entry.getId());
                        downloadInfo = null;
                    }
                    if (downloadInfo != null) {
                        com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(AdConfig.getContext()).startWithoutListener(downloadInfo.getId());
                        if (legacyDispatch) {
                            com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(getContext())
                                    .addListenerWithOption(downloadInfo.getId(), callback, false);
                        } else {
                            com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(getContext())
                                    .addListener(downloadInfo.getId(), callback);
                        }
                    }
                    // Active state: listeners see a synthetic info with status -3; otherwise every
                    // listener is reset and the info cleared.
                    if (active) {
                        downloadInfo = new DownloadInfo.Builder(downloadRequest.getDownloadUrl()).build();
                        downloadInfo.setStatus(-3);
                        taskManager.notifyListeners(downloadInfo, getResultHolder(), DownloadController2.getListeners(listeners));
                    } else {
                        for (DownloadParams listener : DownloadController2.getListeners(listeners)) {
                            listener.onReset();
                        }
                        downloadInfo = null;
                    }
                }
                taskManager.reportStart(downloadInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private static String decodeText(String text) {
            StringBuilder _builder = new StringBuilder();
            char[] _chars = text.toCharArray();
            for (int _i = 0; _i < _chars.length; _i++) {
                switch (_i % 4) {
                    case 0:
                        _builder.append((char) (_chars[_i] ^ 0x4b5a5));
                        break;
                    case 1:
                        _builder.append((char) (_chars[_i] ^ 0x59c5d5dc));
                        break;
                    case 2:
                        _builder.append((char) (_chars[_i] ^ 0x6d887ee8));
                        break;
                    default:
                        _builder.append((char) (~_chars[_i]));
                        break;
                }
            }
            return _builder.toString();
        }
    }
}
