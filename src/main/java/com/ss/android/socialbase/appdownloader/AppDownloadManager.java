package com.ss.android.socialbase.appdownloader;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.ss.android.socialbase.downloader.downloader.DownloadManager2;
import com.ss.android.socialbase.downloader.downloader.DownloadStatusListener;
import com.umeng.download.pro.rd;
import com.umeng.download.pro.rg;
import com.umeng.download.pro.rh;
import com.umeng.download.pro.ri;
import com.umeng.download.pro.rj;
import com.umeng.download.pro.rk;
import com.umeng.download.pro.rl;
import com.umeng.download.pro.rm;
import com.umeng.download.pro.rp;
import com.umeng.download.pro.rr;
import com.umeng.download.pro.rs;
import com.umeng.download.pro.RetryScheduler;
import com.umeng.download.pro.InstallNotifyHandler;
import com.umeng.download.pro.BitmapCache;
import com.umeng.download.pro.InstallPermissionDialog;
import com.umeng.download.pro.DownloadConstants;
import com.umeng.download.pro.DownloadListener;
import com.umeng.download.pro.DownloadStatusListener2;
import com.umeng.download.pro.tj;
import com.umeng.download.pro.uc;
import com.umeng.download.pro.ud;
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

public class AppDownloadManager {

    private static final String logTag = "";
    private static volatile AppDownloadManager instance;
    private static boolean initialized = false;
    private static boolean receiversRegistered = false;

    private rg downloadListener;
    private rh secondaryListener;
    private rl notifyListener;
    private rm appListener;
    private rj statusCallback;
    private rk interceptor;
    private rp statusListener;
    private DownloadActionReceiver receiver;
    private String label;
    private String packageTag;
    private String downloadDirPath;
    private tj taskHandler;
    private rr checker;
    private boolean paused = false;

    private AppDownloadManager() {
    }

    private List<HttpHeader> normalizeHeaders(List<HttpHeader> headers) {
        List<HttpHeader> result = new ArrayList<>();
        boolean hasUa = false;
        if (headers != null && headers.size() > 0) {
            for (HttpHeader header : headers) {
                if (header != null && !TextUtils.isEmpty(header.getName()) && !TextUtils.isEmpty(header.getValue())) {
                    if (header.getName().equals(decode("").intern())) {
                        hasUa = true;
                    }
                    result.add(new HttpHeader(header.getName(), header.getValue()));
                }
            }
        }
        if (!hasUa) {
            result.add(new HttpHeader(decode("").intern(), rd.a));
        }
        return result;
    }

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

    public int startDownload(AppDownloadConfig appDownloadConfig) {
        if (appDownloadConfig == null || appDownloadConfig.getContext() == null)
            return 0;
        try {
            List<HttpHeader> headers = normalizeHeaders(appDownloadConfig.getDialogHandler());
            String url = appDownloadConfig.getAppKey();
            if (TextUtils.isEmpty(url)) {
                return 0;
            }
            int dlStatus = 0;

            try {
                dlStatus = resolveExistingStatus(appDownloadConfig, url);
            } catch (Throwable throwable) {
                Log.w(logTag, decode("").intern() + throwable);
                dlStatus = 4;
            }

            boolean newTask = dlStatus == 0;
            String fileName = appDownloadConfig.getPackageName();
            String appName = appDownloadConfig.getAppId();
            if (TextUtils.isEmpty(fileName)) {
                fileName = InstallHelper.getFileNameFromUrl(url, appName, appDownloadConfig.getUserAgent(), newTask);
            }
            if (fileName.length() > 255) {
                fileName = fileName.substring(fileName.length() - 255);
            }
            if (TextUtils.isEmpty(appName)) {
                appName = fileName;
            }
            String userAgent = appDownloadConfig.getUserAgent();
            if (fileName.endsWith(decode("").intern())
                    && !InstallHelper.isTrueString(appDownloadConfig.getUserAgent())) {
                userAgent = decode("").intern();
            }
            String downloadDir = appDownloadConfig.getChannel();
            if (TextUtils.isEmpty(appDownloadConfig.getChannel())) {
                downloadDir = InstallHelper.getDownloadDir();
            }
            if (TextUtils.isEmpty(downloadDir) || TextUtils.isEmpty(fileName)) {
                return 0;
            }
            int downloadId = DownloadManager.getConfigValue(url, downloadDir);
            if (SettingsProvider.get(appDownloadConfig.getExtraJson()).a(decode("").intern())) {
                DownloadInfo downloadInfo = DownloadManager2.getInstance(DownloadManager.getAppContext()).getTaskInfo(downloadId);
                if (downloadInfo != null) {
                    try {
                        appDownloadConfig.setExtraJson(new JSONObject(downloadInfo.R()));
                    } catch (Throwable ignored) {

                    }
                }
            }
            SettingsProvider.getInt(downloadId, appDownloadConfig.getExtraJson());
            boolean outerRetry = appDownloadConfig.getEnabled();
            if (!outerRetry) {
                if (DownloadUtils2.d(downloadDir, fileName)) {
                    DownloadInfo downloadInfo = DownloadManager2.getInstance(appDownloadConfig.getContext()).getTaskInfo(downloadId);
                    if (downloadInfo == null) {
                        outerRetry = true;
                    }
                }
            }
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
            ud installHandler = appDownloadConfig.getInstallHandler();
            if (installHandler == null) {
                installHandler = new ud() {
                    @Override
                    public void a(DownloadInfo downloadInfo, DownloadException e, int i) {
                        if (notifyListener != null) {
                            notifyListener.a(downloadInfo, e, i);
                        }
                    }

                    // Reverses the per-position character scrambling of embedded strings.
                    private static String decodeNotify(String text) {
                        StringBuilder builder = new StringBuilder();
                        char[] chars = text.toCharArray();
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
            uc downloadCallback = DownloadManager.getDownloadCallback();
            if (downloadCallback != null && appDownloadConfig.getDownloadAction() == null) {
                appDownloadConfig.setDownloadAction(downloadCallback);
            }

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
            boolean needRetry = true;
            if (!appDownloadConfig.getAutoRetry() && !appDownloadConfig.getInteractive()) {
                needRetry = false;
            }
            if (needRetry) {
                int imageFlag = SettingsProvider.get(downloadId).getIntOrZero(decode("").intern());
                boolean fromCache = imageFlag == 1;
                if (fromCache) {
                    BitmapCache.a().a(downloadId, appDownloadConfig.getMimeType());
                }
            }

            DownloadRequest2 builder = DownloadManager2.newTaskBuilder(appDownloadConfig.getContext())
                    .c(url).b(appDownloadConfig.getBackupUrls()).a(fileName)
                    .b(appName).d(downloadDir).b(appDownloadConfig.getSilentMode())
                    .a(headers).a(installHandler).a(appDownloadConfig.getProgressInterval())
                    .b(appDownloadConfig.getRetryCount()).d(needRetry).e(eventHandler)
                    .f(userAgent)
                    .d(appDownloadConfig.getMaxSpeed()).c(appDownloadConfig.getMaxCount())
                    .a(appDownloadConfig.getDownloadListener()).b(listener).a(createCallbackAdapter(appDownloadConfig.getDownloadEventCallback()))
                    .c(outerRetry).f(appDownloadConfig.getDebug()).g(appDownloadConfig.getCancelable())
                    .a(appDownloadConfig.getDownloaderListener()).a(appDownloadConfig.getDownloader()).e(appDownloadConfig.getNotify())
                    .g(appDownloadConfig.getTitle()).h(appDownloadConfig.getDescription()).a(appDownloadConfig.getTimeout())
                    .h(appDownloadConfig.getWifiOnly()).i(appDownloadConfig.getExtraInfo()).i(appDownloadConfig.getKeepAlive())
                    .j(appDownloadConfig.getHighPriority()).l(appDownloadConfig.getAutoInstall()).m(appDownloadConfig.getShowDialog())
                    .a(appDownloadConfig.getDisplayType()).a(appDownloadConfig.getEventHandler()).a(appDownloadConfig.getTaskInfo())
                    .n(appDownloadConfig.getResumeEnabled()).a(appDownloadConfig.getTaskCallback()).a(appDownloadConfig.getSourceProvider())
                    .k(appDownloadConfig.getSkipPermission()).a(appDownloadConfig.getExtraConfig()).a(appDownloadConfig.getExtraJson())
                    .j(appDownloadConfig.getMimeType()).a(appDownloadConfig.getDownloadAction()).e(appDownloadConfig.getThreadCount())
                    .b(appDownloadConfig.getCreateTime());
            DownloadRequest2 request = builder;

            if (request != null) {
                if (needRetry && appDownloadConfig.getFromCache()
                        && appDownloadConfig.getActivity() != null && !appDownloadConfig.getActivity().isFinishing()
                        && !InstallPermissionDialog.a()) {
                    String savedName = appName;
                    int savedStatus = dlStatus;
                    boolean savedNewTask = newTask;
                    rs callback = new rs() {
                        @Override
                        public void b() {
                            DownloadLogger.debug(logTag, decodeTip("").intern() + savedName);
                            applyTaskResult(request, savedStatus, savedNewTask);
                        }

                        @Override
                        public void a() {
                            DownloadLogger.debug(logTag, decodeTip("").intern() + savedName);
                            applyTaskResult(request, savedStatus, savedNewTask);
                        }

                        // Reverses the per-position character scrambling of embedded strings.
                        private static String decodeTip(String text) {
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
                    InstallPermissionDialog.a(appDownloadConfig.getActivity(), callback);
                } else {
                    DownloadLogger.debug(logTag, decode("").intern() + appName);
                    applyTaskResult(request, dlStatus, newTask);
                    request.a();
                }
            }
            return downloadId;
        } catch (Throwable e) {
            StatReporter.a(appDownloadConfig.getEventHandler(), null,
                    new DownloadException(1003, DownloadUtils2.b(e, decode("").intern())), 0);
            DownloadLogger.error(logTag, String.format(decode("").intern(), e));
            return 0;
        }
    }

    private int resolveExistingStatus(AppDownloadConfig appDownloadConfig, String url) {
        SettingsProvider source = SettingsProvider.get(appDownloadConfig.getExtraJson());
        JSONObject appInfoObj = source.e(decode("").intern());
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
        String apkPath = downloadDir + File.separator + InstallHelper.getFileNameSuffix(appName, source);
        DownloadInfo info = getDownloadInfo(appDownloadConfig.getContext(), url);
        int status;
        if (info != null && info.bu()) {
            status = 0;
            appDownloadConfig.setChannel(info.getSavePath());
            try {
                appDownloadConfig.setExtraJson(new JSONObject(info.R()));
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

    @Deprecated
    public void init(Context context, String statsUrl, rg downloadListener, rh secondaryListener, rl notifyListener) {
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

    private DownloadStatusListener2 createCallbackAdapter(ri callback) {
        if (callback == null) {
            return null;
        }
        return new DownloadStatusListener2() {
            @Override
            public void a(int status, DownloadInfo info, String msg, String extra) {
                switch (status) {
                    case 1:
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                        callback.a(status, msg, info.getStatus(), info.aK());
                        break;
                    case 8:
                        callback.a(status, info.getDownloadTime(), msg, extra);
                        break;
                    case 9:
                        callback.a(DownloadManager.getAppContext(), msg);
                        break;
                    case 10:
                        callback.a(info);
                        break;
                }
            }

            @Override
            public String a() {
                return callback.a();
            }

            @Override
            public boolean a(boolean flag) {
                return callback
                        .a(flag);
            }

            // Reverses the per-position character scrambling of embedded strings.
            private static String decodeCallback(String text) {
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

    private DownloadInfo findCompletedTask(Context context, String url) {
        DownloadManager2 manager = DownloadManager2.getInstance(context);
        List<DownloadInfo> infos = manager.getTasksByUrl(url);
        if (infos != null) {
            for (DownloadInfo info : infos) {
                if (info != null && info.bu()) {
                    return info;
                }
            }
        }
        return null;
    }

    private void applyTaskResult(DownloadRequest2 request, int status, boolean newTask) {
        if (request == null) {
            return;
        }
        request.n();
        DownloadInfo info = request.a();
        if (info != null) {
            info.m(status);
        }
        if (info != null && newTask) {
            info.n(newTask);
        }
    }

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
        return SettingsProvider.b().optInt(decode("").intern(), 1) == 1;
    }

    private void initSdk(Context context) {
        if (context != null && !initialized) {
            DownloadConstants.setApkMimeType(decode("").intern());
            DownloadManager.setContext(context);
            DownloadManager.setRetryScheduler(new RetryScheduler());
            registerReceivers();
            initialized = true;
        }
    }

    private DownloadInfo queryTaskInFile(Context context, String url, File dir) {
        if (context == null || TextUtils.isEmpty(url) || dir == null) {
            return null;
        }
        return DownloadManager2.getInstance(context).findTaskInfo(url, dir.getAbsolutePath());
    }

    public rp getStatusListener() {
        return statusListener;
    }

    public static boolean isTaskAvailable(Context context, int downloadId) {
        return InstallHelper.installWithStrategy(context, downloadId, true) == 1;
    }

    private String resolveFileName(String fileName, String userAgent) {
        return TextUtils.isEmpty(fileName) || !fileName.endsWith(decode("").intern()) || InstallHelper.isTrueString(userAgent) ? userAgent : decode("").intern();
    }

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

    public void setTaskHandler(tj handler) {
        this.taskHandler = handler;
    }

    public rh getSecondaryListener() {
        return secondaryListener;
    }

    public void setPackageTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        this.packageTag = tag;
    }

    public DownloadStatusListener getDownloadService() {
        return DownloadManager2.getInstance(DownloadManager.getAppContext()).getGlobalConfig();
    }

    public void setInterceptor(rk interceptor) {
        this.interceptor = interceptor;
    }

    public void setDownloadService(DownloadStatusListener listener) {
        DownloadManager2.getInstance(DownloadManager.getAppContext()).setGlobalConfig(listener);
    }

    public rj getStatusCallback() {
        return statusCallback;
    }

    public rr getChecker() {
        return checker;
    }

    public tj getTaskHandler() {
        return taskHandler;
    }

    public List<DownloadInfo> getPendingTasks(Context context) {
        return DownloadManager2.getInstance(context).getPendingIds(decode("").intern());
    }

    public rg getDownloadListener() {
        return downloadListener;
    }

    public List<DownloadInfo> getFinishedTasks(Context context) {
        return DownloadManager2.getInstance(context).getTasksByName(decode("").intern());
    }

    public void setChecker(rr checker) {
        this.checker = checker;
    }

    public void setDownloadDirPath(String dirPath) {
        if (!TextUtils.isEmpty(dirPath)) {
            this.downloadDirPath = dirPath;
        }
    }

    public void setAppListener(rm callback) {
        this.appListener = callback;
    }

    public rl getNotifyListener() {
        return notifyListener;
    }

    public String getLabel() {
        return label;
    }

    public rk getInterceptor() {
        return interceptor;
    }

    public String getPackageTag() {
        return packageTag;
    }

    // Reverses the per-position character scrambling of embedded strings.
    private static String decode(String text) {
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
