/*
 * Coordinates app downloads on top of DownloadManager and DownloadManager2. startDownload turns an
 * AppDownloadConfig into a DownloadRequest2 by filling in the file name, save directory, headers
 * and listeners, then starts it through applyTaskResult, either at once or from a permission
 * dialog callback. Before that, resolveExistingStatus and getDownloadInfo search several
 * directories for a task with the same URL. The singleton from getInstance holds host-supplied
 * listeners and settings. init hands the context to initSdk, which on its first non-null call
 * configures DownloadManager and registers the broadcast receivers, guarded by static flags.
 * handleDownloadAction maps a task status to install, pause, cancel or delete.
 */
package com.ss.android.socialbase.appdownloader;

import android.app.Notification;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.ss.android.socialbase.downloader.downloader.DownloadManager2;
import com.ss.android.socialbase.downloader.downloader.DownloadStatusListener;
import com.umeng.download.pro.DefaultUserAgent;
import com.umeng.download.pro.BaseDialogProvider;
import com.umeng.download.pro.DownloadInstallListener;
import com.umeng.download.pro.AppDownloadEventListener;
import com.umeng.download.pro.ApkUriProvider;
import com.umeng.download.pro.AppDownloadInterceptor;
import com.umeng.download.pro.ExtraProvider;
import com.umeng.download.pro.AppEventListener;
import com.umeng.download.pro.AppStatusListener;
import com.umeng.download.pro.InstallGuideChecker;
import com.umeng.download.pro.InstallCallback;
import com.umeng.download.pro.RetryScheduler;
import com.umeng.download.pro.InstallInterceptor;
import com.umeng.download.pro.TaskEventListener;
import com.umeng.download.pro.InstallNotifyHandler;
import com.umeng.download.pro.BitmapCache;
import com.umeng.download.pro.InstallPermissionDialog;
import com.umeng.download.pro.DownloadConstants;
import com.umeng.download.pro.DownloadListener;
import com.umeng.download.pro.DownloadStatusListener2;
import com.umeng.download.pro.IntentHandler;
import com.umeng.download.pro.DownloadActionHandler;
import com.umeng.download.pro.DownloadException;
import com.umeng.download.pro.DownloadLogger;
import com.umeng.download.pro.DownloadInfo;
import com.umeng.download.pro.DownloadRequest2;
import com.umeng.download.pro.HttpHeader;
import com.umeng.download.pro.StatReporter;
import com.umeng.download.pro.SettingsProvider;
import com.umeng.download.pro.DownloadUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Process-wide singleton; the constructor is private, so instances come only from getInstance.
 */
public class AppDownloadManager {

    /**
     * Fixed tag passed to every log call in this class.
     */
    private static final String logTag = "";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance to another thread.
     */
    private static volatile AppDownloadManager instance;
    /**
     * Static and set by initSdk after its first run with a non-null context, so every later init
     * call skips setup whatever its arguments.
     */
    private static boolean initialized = false;
    /**
     * Becomes true only after all three registerReceiver calls return without an exception;
     * registerReceivers returns early once it is set.
     */
    private static boolean receiversRegistered = false;

    /**
     * Set by init only when a non-null value is passed, so calling init with null keeps the
     * earlier listener.
     */
    private BaseDialogProvider downloadListener;
    private DownloadInstallListener secondaryListener;
    /**
     * Also read by the default ExtraProvider built in startDownload, which looks this field up at
     * each intercept call, so a listener set later still reaches tasks that are already running.
     */
    private ExtraProvider notifyListener;
    private AppEventListener appListener;
    private ApkUriProvider statusCallback;
    private AppDownloadInterceptor interceptor;
    private AppStatusListener statusListener;
    /**
     * Created lazily by registerReceivers; the one instance is registered for all three intent
     * filters.
     */
    private DownloadActionReceiver receiver;
    private String label;
    /**
     * Set through setPackageTag, which ignores empty values, so an earlier tag survives an empty
     * one.
     */
    private String packageTag;
    /**
     * Read by getDownloadDir; setDownloadDirPath ignores empty values, and while this stays empty
     * getDownloadDir returns null.
     */
    private String downloadDirPath;
    private IntentHandler taskHandler;
    private InstallGuideChecker checker;
    private boolean paused = false;
    private InstallInterceptor installInterceptor;
    private TaskEventListener taskEventListener;
    private NotificationBuilderFactory notificationBuilderFactory;
    private String notificationChannelId;

    /** Makes the builders of download notifications, in a channel of the host's. */
    public interface NotificationBuilderFactory {
        Notification.Builder create(Context context, String channelId);
    }

    /**
     * Only getInstance calls this.
     */
    private AppDownloadManager() {
    }

    /**
     * Copies the caller's headers into a new list and drops null entries and entries with an empty
     * name or value. It then appends a header under the decoded name with DefaultUserAgent.VALUE
     * unless a kept header already has exactly that name (a case-sensitive equals). Null or empty
     * input gives a one-entry list holding only that default. Example: three headers, one with an
     * empty value and none with that name, give two kept entries plus the default, three in all.
     */
    private List<HttpHeader> normalizeHeaders(List<HttpHeader> headers) {
        List<HttpHeader> result = new ArrayList<>();
        boolean hasUa = false;
        if (headers != null && headers.size() > 0) {
            for (HttpHeader header : headers) {
                if (header != null && !TextUtils.isEmpty(header.getName()) && !TextUtils.isEmpty(header.getValue())) {
                    if (header.getName().equals(decode("").intern())) {
                        hasUa = true;
                    }
                    // A new HttpHeader object is stored, not the caller's instance.
                    result.add(new HttpHeader(header.getName(), header.getValue()));
                }
            }
        }
        if (!hasUa) {
            result.add(new HttpHeader(decode("").intern(), DefaultUserAgent.VALUE));
        }
        return result;
    }

    /**
     * Registers the single receiver with the application context from
     * DownloadManager.getAppContext under three filters. The first holds three actions, the second
     * two actions plus a data scheme, and the third one action plus a data scheme. On Android a
     * filter with a data scheme matches only intents whose data URI has that scheme. Any exception
     * is printed and swallowed, which leaves receiversRegistered false.
     */
    private void registerReceivers() {
        if (receiversRegistered)
            return;
        if (receiver == null) {
            receiver = new DownloadActionReceiver();
        }

        try {
            IntentFilter filter1 = new IntentFilter();
            filter1.addAction(decode("").intern());
            filter1.addAction(decode("").intern());
            filter1.addAction(decode("").intern());
            IntentFilter filter2 = new IntentFilter();
            filter2.addAction(decode("").intern());
            filter2.addAction(decode("").intern());
            filter2.addDataScheme(decode("").intern());
            IntentFilter filter3 = new IntentFilter();
            filter3.addAction(decode("").intern());
            filter3.addDataScheme(decode("").intern());
            DownloadManager.getAppContext().registerReceiver(receiver, filter1);
            DownloadManager.getAppContext().registerReceiver(receiver, filter2);
            DownloadManager.getAppContext().registerReceiver(receiver, filter3);
            receiversRegistered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the id from DownloadManager.getConfigValue(url, downloadDir). It returns 0 when the
     * config or its context is null, when the getAppKey value used as the URL is empty, when the
     * save directory or file name ends up empty, or when anything throws. In that last case it
     * also sends a task stat with error code 1003. The id is returned even when a permission
     * dialog defers the actual start.
     */
    public int startDownload(AppDownloadConfig appDownloadConfig) {
        if (appDownloadConfig == null || appDownloadConfig.getContext() == null)
            return 0;
        try {
            // Headers are normalized first, so the built request always carries the default
            // header.
            List<HttpHeader> headers = normalizeHeaders(appDownloadConfig.getInterceptors());
            String url = appDownloadConfig.getAppKey();
            if (TextUtils.isEmpty(url)) {
                return 0;
            }
            int dlStatus = 0;

            // resolveExistingStatus runs before getChannel is read below. It can rewrite the
            // config's channel and extra JSON, so a completed task it finds supplies the directory
            // and JSON used from here on.
            try {
                dlStatus = resolveExistingStatus(appDownloadConfig, url);
            } catch (Throwable throwable) {
                Log.w(logTag, decode("").intern() + throwable);
                // A failed lookup is logged and treated as status 4, so newTask is false for it.
                dlStatus = 4;
            }

            // newTask is true exactly when the resolved status is 0; it feeds the file-name
            // derivation and applyTaskResult.
            boolean newTask = dlStatus == 0;
            String fileName = appDownloadConfig.getPackageName();
            String appName = appDownloadConfig.getAppId();
            if (TextUtils.isEmpty(fileName)) {
                fileName = InstallHelper.getFileNameFromUrl(url, appName, appDownloadConfig.getUserAgent(), newTask);
            }
            // Keeps the last 255 characters, so the extension at the end survives. For example, a
            // 300-character name keeps characters 45 through 299.
            if (fileName.length() > 255) {
                fileName = fileName.substring(fileName.length() - 255);
            }
            if (TextUtils.isEmpty(appName)) {
                appName = fileName;
            }
            String userAgent = appDownloadConfig.getUserAgent();
            // The value passed to setFileExt is replaced by a decoded constant only when the file
            // name ends with the decoded suffix and InstallHelper.isExpectedType rejects the
            // config's getUserAgent value.
            if (fileName.endsWith(decode("").intern())
                    && !InstallHelper.isExpectedType(appDownloadConfig.getUserAgent())) {
                userAgent = decode("").intern();
            }
            // The save directory comes from getChannel, falling back to
            // InstallHelper.getDownloadDir when that is empty.
            String downloadDir = appDownloadConfig.getChannel();
            if (TextUtils.isEmpty(appDownloadConfig.getChannel())) {
                downloadDir = InstallHelper.getDownloadDir();
            }
            if (TextUtils.isEmpty(downloadDir) || TextUtils.isEmpty(fileName)) {
                return 0;
            }
            // The id is derived from the URL and directory before any task is built, so an earlier
            // task for the same pair can be looked up by it.
            int downloadId = DownloadManager.getConfigValue(url, downloadDir);
            // When the decoded flag is enabled in the config's extra JSON and a task already
            // exists for this id, that task's stored extra JSON replaces the config's. If parsing
            // fails, the config's JSON is kept.
            if (SettingsProvider.fromJson(appDownloadConfig.getExtraJson()).isEnabled(decode("").intern())) {
                DownloadInfo downloadInfo = DownloadManager2.getInstance(DownloadManager.getAppContext()).getTaskInfo(downloadId);
                if (downloadInfo != null) {
                    try {
                        appDownloadConfig.setExtraJson(new JSONObject(downloadInfo.getExtraJson()));
                    } catch (Throwable ignored) {

                    }
                }
            }
            // Registers the extra JSON under the id, so SettingsProvider.get(downloadId) below
            // reads these settings.
            SettingsProvider.setSource(downloadId, appDownloadConfig.getExtraJson());
            // The value passed to setForceDownload comes from getEnabled. When that is false, it
            // still becomes true if the target file exists on disk but DownloadManager2 has no
            // task record for this id.
            boolean outerRetry = appDownloadConfig.getEnabled();
            if (!outerRetry) {
                if (DownloadUtils2.fileExists(downloadDir, fileName)) {
                    DownloadInfo downloadInfo = DownloadManager2.getInstance(appDownloadConfig.getContext()).getTaskInfo(downloadId);
                    if (downloadInfo == null) {
                        outerRetry = true;
                    }
                }
            }
            // With no listener supplied and either getAutoRetry or getInteractive true, an
            // InstallNotifyHandler is built. It wraps the config's notification handler if one is
            // set, otherwise it is built from the id, names, directory, file name and getUrl
            // value. In any other case the listener stays null.
            DownloadListener listener = appDownloadConfig.getListener();
            if (listener == null) {
                if (appDownloadConfig.getAutoRetry() || appDownloadConfig.getInteractive()) {
                    if (appDownloadConfig.getNotificationHandler() != null) {
                        listener = new InstallNotifyHandler(appDownloadConfig.getNotificationHandler());
                    } else {
                        listener = new InstallNotifyHandler(appDownloadConfig.getContext(), downloadId, appName, downloadDir, fileName, appDownloadConfig.getUrl());
                    }
                }
            }
            // Without a config install handler, the default one forwards to the notifyListener
            // field as it is at call time and does nothing while that field is null.
            ExtraProvider installHandler = appDownloadConfig.getInstallHandler();
            if (installHandler == null) {
                installHandler = new ExtraProvider() {
                    @Override
                    public void intercept(DownloadInfo downloadInfo, DownloadException e, int i) {
                        if (notifyListener != null) {
                            notifyListener.intercept(downloadInfo, e, i);
                        }
                    }

                    // Reverses the per-position character scrambling of embedded strings.
                    private static String decodeNotify(String text) {
                        StringBuilder builder = new StringBuilder();
                        char[] chars = text.toCharArray();
                        // Only the low 16 bits of each XOR constant affect the result, because of
                        // the char cast. Indices 0, 1 and 2 modulo 4 are XORed; index 3 modulo 4
                        // is bitwise-complemented.
                        for (int i = 0; i < chars.length; i++) {
                            switch (i % 4) {
                                case 0:
                                    builder.append((char) (chars[i] ^ 0x2a13d));
                                    break;
                                case 1:
                                    builder.append((char) (chars[i] ^ 0x56bc03ac));
                                    break;
                                case 2:
                                    builder.append((char) (chars[i] ^ 0xabebaaa4));
                                    break;
                                default:
                                    builder.append((char) ~chars[i]);
                                    break;
                            }
                        }
                        return builder.toString();
                    }
                };
            }
            // The global DownloadActionHandler is used only when the config has none, so a
            // per-download action takes precedence.
            DownloadActionHandler downloadCallback = DownloadManager.getDownloadCallback();
            if (downloadCallback != null && appDownloadConfig.getDownloadAction() == null) {
                appDownloadConfig.setDownloadAction(downloadCallback);
            }

            // Starts from the getUrl text as JSON and adds two booleans from getBackgroundEnabled
            // and getInteractive. If the text is not valid JSON, the exception is swallowed and
            // the original string reaches setUserAgent unchanged.
            String eventHandler = appDownloadConfig.getUrl();
            try {
                JSONObject jsonObject = null;
                if (!TextUtils.isEmpty(eventHandler)) {
                    jsonObject = new JSONObject(eventHandler);
                } else {
                    jsonObject = new JSONObject();
                }
                jsonObject.put(decode("").intern(), appDownloadConfig.getBackgroundEnabled());
                jsonObject.put(decode("").intern(), appDownloadConfig.getInteractive());
                eventHandler = jsonObject.toString();
            } catch (Throwable ignored) {

            }
            // needRetry is true when getAutoRetry or getInteractive is true. It feeds
            // setMobileAllowed and gates the bitmap preload and the permission dialog path.
            boolean needRetry = true;
            if (!appDownloadConfig.getAutoRetry() && !appDownloadConfig.getInteractive()) {
                needRetry = false;
            }
            if (needRetry) {
                // The setting is read from the JSON registered under this id above; only the value
                // 1 starts an asynchronous bitmap load, keyed by the id, for the getMimeType
                // value.
                int imageFlag = SettingsProvider.get(downloadId).getIntOrZero(decode("").intern());
                boolean fromCache = imageFlag == 1;
                if (fromCache) {
                    BitmapCache.getInstance().loadBitmapAsync(downloadId, appDownloadConfig.getMimeType());
                }
            }

            // Getters are paired with setters whose names differ (for example getMimeType feeds
            // setReferrer and getRetryCount feeds setFirstSegmentSize), so keep each pairing when
            // editing this chain. A null from createCallbackAdapter leaves the request without a
            // status listener.
            DownloadRequest2 builder = DownloadManager2.newTaskBuilder(appDownloadConfig.getContext())
                    .setUrl(url).setBackupUrls(appDownloadConfig.getBackupUrls()).setFileName(fileName)
                    .setDisplayName(appName).setSaveDir(downloadDir).setExtraFlag(appDownloadConfig.getSilentMode())
                    .setChunks(headers).setExtraProvider(installHandler).setMinBlockSize(appDownloadConfig.getProgressInterval())
                    .setFirstSegmentSize(appDownloadConfig.getRetryCount()).setMobileAllowed(needRetry).setUserAgent(eventHandler)
                    .setFileExt(userAgent)
                    .setSegmentSize(appDownloadConfig.getMaxSpeed()).setMaxChunkCount(appDownloadConfig.getMaxCount())
                    .addListenerA(appDownloadConfig.getSecondaryListener()).addListenerB(listener).setStatusListener(createCallbackAdapter(appDownloadConfig.getDialogHandler()))
                    .setForceDownload(outerRetry).setSupportsRange(appDownloadConfig.getDebug()).setCancelable(appDownloadConfig.getCancelable())
                    .setProgressCalculator(appDownloadConfig.getDownloaderListener()).setInterceptor(appDownloadConfig.getDownloader()).setNewTask(appDownloadConfig.getNotify())
                    .setTaskTag(appDownloadConfig.getTitle()).setFileTypeHint(appDownloadConfig.getDescription()).setStoredBytes(appDownloadConfig.getTimeout())
                    .setOnlyWifi(appDownloadConfig.getWifiOnly()).setMd5(appDownloadConfig.getExtraInfo()).setAllowMobile(appDownloadConfig.getKeepAlive())
                    .setUseTempFile(appDownloadConfig.getHighPriority()).setHoldFlag(appDownloadConfig.getAutoInstall()).setAutoRename(appDownloadConfig.getShowDialog())
                    .setEnqueueType(appDownloadConfig.getDisplayType()).setFileCheckListener(appDownloadConfig.getEventHandler()).setSpeedProvider(appDownloadConfig.getTaskInfo())
                    .setResumable(appDownloadConfig.getResumeEnabled()).setDownloadHandler(appDownloadConfig.getTaskCallback()).setDownloadCallback(appDownloadConfig.getSourceProvider())
                    .setIgnoreSize(appDownloadConfig.getSkipPermission()).setVerifier(appDownloadConfig.getVerifier()).setQuotaChecker(appDownloadConfig.getQuotaChecker()).setExtraJson(appDownloadConfig.getExtraJson())
                    .setReferrer(appDownloadConfig.getMimeType()).setDownloadAction(appDownloadConfig.getDownloadAction()).setExtraInt(appDownloadConfig.getThreadCount())
                    .setCachedBytes(appDownloadConfig.getCreateTime());
            DownloadRequest2 request = builder;

            if (request != null) {
                // The dialog path needs needRetry, getFromCache, a live activity that is not
                // finishing, and missing notification permission. The task starts from both
                // onGranted and onDenied, so only the timing changes, not whether it starts.
                if (needRetry && appDownloadConfig.getFromCache()
                        && appDownloadConfig.getActivity() != null && !appDownloadConfig.getActivity().isFinishing()
                        && !InstallPermissionDialog.hasNotificationPermission()) {
                    // Copied into effectively final locals so the anonymous callback can capture
                    // them.
                    String savedName = appName;
                    int savedStatus = dlStatus;
                    boolean savedNewTask = newTask;
                    InstallCallback callback = new InstallCallback() {
                        @Override
                        public void onDenied() {
                            DownloadLogger.debug(logTag, decodeTip("").intern() + savedName);
                            applyTaskResult(request, savedStatus, savedNewTask);
                        }

                        @Override
                        public void onGranted() {
                            DownloadLogger.debug(logTag, decodeTip("").intern() + savedName);
                            applyTaskResult(request, savedStatus, savedNewTask);
                        }

                        // Reverses the per-position character scrambling of embedded strings.
                        private static String decodeTip(String text) {
                            // Same per-position scheme as decode, with its own XOR constants.
                            StringBuilder builder = new StringBuilder();
                            char[] chars = text.toCharArray();
                            for (int i = 0; i < chars.length; i++) {
                                switch (i % 4) {
                                    case 0:
                                        builder.append((char) (chars[i] ^ 0x224a0));
                                        break;
                                    case 1:
                                        builder.append((char) (chars[i] ^ 0x5690d82b));
                                        break;
                                    case 2:
                                        builder.append((char) (chars[i] ^ 0x1078d09d));
                                        break;
                                    default:
                                        builder.append((char) ~chars[i]);
                                        break;
                                }
                            }
                            return builder.toString();
                        }
                    };
                    InstallPermissionDialog.showDialog(appDownloadConfig.getActivity(), callback);
                } else {
                    // Without the dialog, the task starts immediately on the calling thread.
                    DownloadLogger.debug(logTag, decode("").intern() + appName);
                    applyTaskResult(request, dlStatus, newTask);
                    request.getDownloadInfo();
                }
            }
            return downloadId;
        } catch (Throwable e) {
            StatReporter.sendTaskStat(appDownloadConfig.getEventHandler(), null,
                    new DownloadException(1003, DownloadUtils2.appendErrorMessage(e, decode("").intern())), 0);
            DownloadLogger.error(logTag, String.format(decode("").intern(), e));
            return 0;
        }
    }

    /**
     * Returns -1 when the extra JSON lacks the decoded object or that object's decoded field is
     * empty. Otherwise it rebuilds the file name and directory the way startDownload does, then
     * looks up a task with getDownloadInfo. A downloaded task gives 0 and writes its save path and
     * extra JSON back into the config. A task that is not yet downloaded gives 8. With no task, a
     * matching resolveFileName result defers to UnknownSourceInstaller.checkStatus; any other case
     * gives 9.
     */
    private int resolveExistingStatus(AppDownloadConfig appDownloadConfig, String url) {
        SettingsProvider source = SettingsProvider.fromJson(appDownloadConfig.getExtraJson());
        JSONObject appInfoObj = source.getJSONObject(decode("").intern());
        if (appInfoObj == null || TextUtils.isEmpty(appInfoObj.optString(decode("").intern()))) {
            return -1;
        }
        String appName = appDownloadConfig.getAppId();
        String fileName = appDownloadConfig.getPackageName();
        if (TextUtils.isEmpty(fileName)) {
            fileName = InstallHelper.getFileNameFromUrl(url, appName, appDownloadConfig.getUserAgent(), true);
        }
        if (fileName.length() > 255) {
            fileName = fileName.substring(fileName.length() - 255);
        }
        if (TextUtils.isEmpty(appName)) {
            appName = fileName;
        }
        String downloadDir = appDownloadConfig.getChannel();
        if (TextUtils.isEmpty(appDownloadConfig.getChannel())) {
            downloadDir = InstallHelper.getDownloadDir();
        }
        // The path joins the directory with InstallHelper.getFileNameSuffix(appName, source); it
        // becomes the channel only when checkStatus returns 0.
        String apkPath = downloadDir + File.separator + InstallHelper.getFileNameSuffix(appName, source);
        DownloadInfo info = getDownloadInfo(appDownloadConfig.getContext(), url);
        int status;
        if (info != null && info.isDownloaded()) {
            status = 0;
            // Mutates the caller's config; startDownload reads the channel afterwards as its save
            // directory.
            appDownloadConfig.setChannel(info.getSavePath());
            try {
                appDownloadConfig.setExtraJson(new JSONObject(info.getExtraJson()));
            } catch (Throwable ignored) {

            }
        } else if (info != null) {
            status = 8;
        } else if (info == null && decode("").intern().equalsIgnoreCase(resolveFileName(fileName, appDownloadConfig.getUserAgent()))) {
            status = UnknownSourceInstaller.checkStatus(source);
            if (status == 0) {
                appDownloadConfig.setChannel(apkPath);
            }
        } else {
            status = 9;
        }
        return status;
    }

    /**
     * Stores only the non-null listeners, then runs initSdk, which does nothing after its first
     * successful call.
     */
    @Deprecated
    public void init(Context context, String statsUrl, BaseDialogProvider downloadListener, DownloadInstallListener secondaryListener, ExtraProvider notifyListener) {
        if (downloadListener != null) {
            this.downloadListener = downloadListener;
        }
        if (secondaryListener != null) {
            this.secondaryListener = secondaryListener;
        }
        if (notifyListener != null) {
            this.notifyListener = notifyListener;
        }
        initSdk(context);
    }

    /**
     * A null callback yields null. Otherwise onIdentity is routed by status: 1, 3, 5, 6 and 7 pass
     * the status, message, task status and downloaded bytes; 8 passes the package name and extra;
     * 9 passes the application context; 10 passes the info. Any other status is dropped. Statuses
     * 1 to 8 and 10 read info, so it must be non-null for them.
     */
    private DownloadStatusListener2 createCallbackAdapter(AppDownloadEventListener callback) {
        if (callback == null) {
            return null;
        }
        return new DownloadStatusListener2() {
            @Override
            public void onIdentity(int status, DownloadInfo info, String msg, String extra) {
                switch (status) {
                    case 1:
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                        callback.onEvent(status, msg, info.getStatus(), info.getDownloadedBytes());
                        break;
                    case 8:
                        callback.onEvent(status, info.getPackageName(), msg, extra);
                        break;
                    case 9:
                        callback.onEvent(DownloadManager.getAppContext(), msg);
                        break;
                    case 10:
                        callback.onEvent(info);
                        break;
                }
            }

            @Override
            public String getIdentity() {
                return callback.getIdentity();
            }

            @Override
            public boolean confirm(boolean flag) {
                return callback
                        .confirm(flag);
            }

            // Reverses the per-position character scrambling of embedded strings.
            private static String decodeCallback(String text) {
                // Same per-position scheme as decode, with its own XOR constants.
                StringBuilder builder = new StringBuilder();
                char[] chars = text.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            builder.append((char) (chars[i] ^ 0x46af4));
                            break;
                        case 1:
                            builder.append((char) (chars[i] ^ 0x588229a4));
                            break;
                        case 2:
                            builder.append((char) (chars[i] ^ 0xbc18bd5a));
                            break;
                        default:
                            builder.append((char) ~chars[i]);
                            break;
                    }
                }
                return builder.toString();
            }
        };
    }

    /**
     * Returns null while no path is set. Otherwise it creates the directory if missing, and if the
     * path exists as a plain file it deletes it and recreates it as a directory. The File is
     * returned even when mkdirs fails, and exceptions are swallowed.
     */
    public File getDownloadDir() {
        File downloadDir = null;
        if (!TextUtils.isEmpty(downloadDirPath)) {
            try {
                downloadDir = new File(downloadDirPath);
                if (!downloadDir.exists()) {
                    downloadDir.mkdirs();
                } else if (!downloadDir.isDirectory()) {
                    downloadDir.delete();
                    downloadDir.mkdirs();
                }
            } catch (Exception e) {
            }
        }
        return downloadDir;
    }

    /**
     * Returns the first task, in the manager's list order, whose isDownloaded is true for the URL
     * in any directory, or null if there is none.
     */
    private DownloadInfo findCompletedTask(Context context, String url) {
        DownloadManager2 manager = DownloadManager2.getInstance(context);
        List<DownloadInfo> infos = manager.getTasksByUrl(url);
        if (infos != null) {
            for (DownloadInfo info : infos) {
                if (info != null && info.isDownloaded()) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Calls start() first, then reads the request's DownloadInfo and records the status on it.
     * setFirstDownload is called only with true, so this method never clears that flag.
     */
    private void applyTaskResult(DownloadRequest2 request, int status, boolean newTask) {
        if (request == null) {
            return;
        }
        request.start();
        DownloadInfo info = request.getDownloadInfo();
        if (info != null) {
            info.setExtraStatus(status);
        }
        if (info != null && newTask) {
            info.setFirstDownload(newTask);
        }
    }

    /**
     * Searches in order the configured directory, the internal files directory, the public
     * Downloads directory and the app's external Downloads directory, and the first hit wins. Only
     * if none hits and the decoded default setting is enabled does it accept any completed task
     * for the URL. Throwables are logged and give null. Calling getDownloadDir here can create
     * that directory as a side effect.
     */
    public DownloadInfo getDownloadInfo(Context context, String url) {
        if (TextUtils.isEmpty(url) || context == null) {
            return null;
        }
        try {
            DownloadInfo info = queryTaskInFile(context, url, getDownloadDir());
            if (info == null) {
                info = queryTaskInFile(context, url, context.getFilesDir());
            }
            if (info == null) {
                info = queryTaskInFile(context, url, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
            }
            if (info == null) {
                // getExternalFilesDir can return null when external storage is unavailable;
                // queryTaskInFile returns null for a null directory.
                info = queryTaskInFile(context, url, context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
            }
            boolean hasRetry = SettingsProvider.getDefault().isEnabled(decode("").intern());
            if (info == null && hasRetry) {
                info = findCompletedTask(context, url);
            }
            return info;
        } catch (Throwable e) {
            DownloadLogger.debug(logTag, String.format(decode("").intern(), e.getMessage()));
        }
        return null;
    }

    public boolean isFeatureEnabled() {
        // optInt defaults to 1, so a missing key counts as enabled and any value other than 1 as
        // disabled.
        return SettingsProvider.getConfig().optInt(decode("").intern(), 1) == 1;
    }

    /**
     * setContext must come before registerReceivers, because that method registers through
     * DownloadManager.getAppContext.
     */
    private void initSdk(Context context) {
        if (context != null && !initialized) {
            DownloadConstants.setApkMimeType(decode("").intern());
            DownloadManager.setContext(context);
            DownloadManager.setDownloadMonitor(new RetryScheduler());
            registerReceivers();
            initialized = true;
        }
    }

    /**
     * Returns null on a null context, an empty URL or a null directory; otherwise it looks the
     * task up by URL and absolute directory path.
     */
    private DownloadInfo queryTaskInFile(Context context, String url, File dir) {
        if (context == null || TextUtils.isEmpty(url) || dir == null) {
            return null;
        }
        return DownloadManager2.getInstance(context).findTaskInfo(url, dir.getAbsolutePath());
    }

    public AppStatusListener getStatusListener() {
        return statusListener;
    }

    /**
     * Calls InstallHelper.installWithStrategy with true and reports whether it returned 1.
     */
    public static boolean isTaskAvailable(Context context, int downloadId) {
        return InstallHelper.installWithStrategy(context, downloadId, true) == 1;
    }

    private String resolveFileName(String fileName, String userAgent) {
        // Returns the given type unchanged unless the file name is non-empty, ends with the
        // decoded suffix and isExpectedType rejects the type; then it returns the decoded
        // constant, the same rule startDownload applies.
        return TextUtils.isEmpty(fileName) || !fileName.endsWith(decode("").intern()) || InstallHelper.isExpectedType(userAgent) ? userAgent : decode("").intern();
    }

    /**
     * Double-checked locking: the unsynchronized read is the fast path once the instance exists,
     * and the second check under the lock stops two threads from each creating one.
     */
    public static AppDownloadManager getInstance() {
        if (instance == null) {
            synchronized (AppDownloadManager.class) {
                if (instance == null) {
                    instance = new AppDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * -3 runs the install strategy; 1, 2, 3, 4, 5, 7 and 8 pause the task; -4 and -1 cancel it; -2
     * deletes it. Any other status, such as 0 or 6, does nothing. Exceptions are printed, not
     * rethrown.
     */
    public void handleDownloadAction(Context context, int downloadId, int status) {
        switch (status) {
            case -3:
                try {
                    InstallHelper.installWithStrategy(context, downloadId, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
            case 7:
            case 8:
            case 3:
            case 1:
            case 2:
            case 4:
                try {
                    DownloadManager2.getInstance(context).pauseTask(downloadId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case -4:
            case -1:
                try {
                    DownloadManager2.getInstance(context).cancelTask(downloadId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case -2:
                try {
                    DownloadManager2.getInstance(context).deleteTask(downloadId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void setTaskHandler(IntentHandler handler) {
        this.taskHandler = handler;
    }

    public DownloadInstallListener getSecondaryListener() {
        return secondaryListener;
    }

    public void setPackageTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        this.packageTag = tag;
    }

    /**
     * The global config lives in DownloadManager2 for the application context, not in a field of
     * this object.
     */
    public DownloadStatusListener getDownloadService() {
        return DownloadManager2.getInstance(DownloadManager.getAppContext()).getGlobalConfig();
    }

    public void setInterceptor(AppDownloadInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public void setDownloadService(DownloadStatusListener listener) {
        DownloadManager2.getInstance(DownloadManager.getAppContext()).setGlobalConfig(listener);
    }

    public ApkUriProvider getStatusCallback() {
        return statusCallback;
    }

    public InstallGuideChecker getChecker() {
        return checker;
    }

    public IntentHandler getTaskHandler() {
        return taskHandler;
    }

    public List<DownloadInfo> getPendingTasks(Context context) {
        // Queries DownloadManager2 with a fixed decoded key; getFinishedTasks below does the same
        // through getTasksByName.
        return DownloadManager2.getInstance(context).getPendingIds(decode("").intern());
    }

    public BaseDialogProvider getDownloadListener() {
        return downloadListener;
    }

    public List<DownloadInfo> getFinishedTasks(Context context) {
        return DownloadManager2.getInstance(context).getTasksByName(decode("").intern());
    }

    public void setChecker(InstallGuideChecker checker) {
        this.checker = checker;
    }

    public void setDownloadDirPath(String dirPath) {
        // Empty paths are ignored, so an earlier directory survives.
        if (!TextUtils.isEmpty(dirPath)) {
            this.downloadDirPath = dirPath;
        }
    }

    public void setAppListener(AppEventListener callback) {
        this.appListener = callback;
    }

    public ExtraProvider getNotifyListener() {
        return notifyListener;
    }

    public String getLabel() {
        return label;
    }

    public AppDownloadInterceptor getInterceptor() {
        return interceptor;
    }

    public InstallInterceptor getInstallInterceptor() {
        return installInterceptor;
    }
    public TaskEventListener getTaskEventListener() {
        return taskEventListener;
    }
    public NotificationBuilderFactory getNotificationBuilderFactory() {
        return notificationBuilderFactory;
    }
    public String getNotificationChannelId() {
        return notificationChannelId;
    }
    public String getPackageTag() {
        return packageTag;
    }

    // Reverses the per-position character scrambling of embedded strings.
    private static String decode(String text) {
        // Each character is XORed with one of three constants by its index modulo 4, and every
        // fourth character is bitwise-complemented; the char cast keeps only the low 16 bits.
        StringBuilder builder = new StringBuilder();
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x26023));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x56a13d80));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x46eb8501));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
