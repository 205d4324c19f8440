/*
 * Holds every option for one app download request as a mutable bean. Callers create it with a
 * context and key and chain the fluent setters, and the download code later reads the values back
 * through getters. Setters only assign the field and return this, with no validation, copying or
 * cross-checks, so range and consistency rules are left to whoever reads the config. Field
 * initializers supply the defaults whenever a setter is not called. The object has no
 * synchronization, so it should be fully configured before it is handed to another thread.
 */
package com.ss.android.socialbase.appdownloader;

import android.app.Activity;
import android.content.Context;

import com.ss.android.socialbase.downloader.downloader.DownloadInterceptor;
import com.ss.android.socialbase.downloader.downloader.DownloadSpeedProvider;
import com.ss.android.socialbase.downloader.downloader.ProgressCalculator;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationItem;
import com.umeng.download.pro.AppDownloadEventListener;
import com.umeng.download.pro.EnqueueType;
import com.umeng.download.pro.DownloadListener;
import com.umeng.download.pro.FileCheckListener;
import com.umeng.download.pro.QuotaChecker;
import com.umeng.download.pro.Verifier;
import com.umeng.download.pro.DownloadActionHandler;
import com.umeng.download.pro.ExtraProvider;
import com.umeng.download.pro.DownloadCallback2;
import com.umeng.download.pro.DownloadHandler;
import com.umeng.download.pro.HttpHeader;

import java.util.List;

import org.json.JSONObject;

public class AppDownloadConfig {

    private Activity activity;
    /**
     * Always the application context taken in the constructor, never the caller's own Context, so
     * keeping the config around does not hold on to an Activity or Service.
     */
    private Context context;
    private String appKey;
    private String mimeType;
    private String url;
    private String appId;
    private String extraInfo;
    /**
     * The list passed to setInterceptors is stored by reference, so later changes the caller makes
     * to it are seen through getInterceptors.
     */
    private List<HttpHeader> interceptors;
    /**
     * Stored by reference like interceptors; null stays null, and nothing here checks for
     * duplicate or empty entries.
     */
    private List<String> backupUrls;
    private AppDownloadEventListener dialogHandler;
    private DownloadNotificationItem notificationHandler;
    private DownloadCallback2 sourceProvider;
    private Verifier verifier;
    private QuotaChecker quotaChecker;
    private FileCheckListener eventHandler;
    private ExtraProvider installHandler;
    private DownloadInterceptor downloader;
    private ProgressCalculator downloaderListener;
    private DownloadListener listener;
    private DownloadListener secondaryListener;
    private long createTime;
    private DownloadActionHandler downloadAction;
    private DownloadHandler taskCallback;

    /**
     * wifiOnly, notify and debug have no initializer and so default to false.
     */
    private boolean wifiOnly;
    private boolean notify;
    /**
     * keepAlive, resumeEnabled and autoRetry start as true, so a caller must pass false explicitly
     * to turn them off.
     */
    private boolean keepAlive = true;
    private boolean resumeEnabled = true;
    private boolean interactive = false;
    /**
     * Defaults to 0 and is independent of autoRetry; setting one does not change the other.
     */
    private int retryCount;
    private boolean autoRetry = true;
    private long timeout;
    private boolean debug;
    private String channel;
    private int threadCount;
    /**
     * Defaults to 150; setMaxSpeed accepts any int, including zero or negatives, without clamping.
     */
    private int maxSpeed = 150;
    private boolean highPriority;
    private boolean skipPermission;
    /**
     * Defaults to 5 and, like the other numeric options, is stored unchecked.
     */
    private int progressInterval = 5;
    private boolean fromCache = false;

    private boolean autoInstall;
    private String packageName;
    private boolean enabled;

    private boolean cancelable;
    private DownloadSpeedProvider taskInfo;
    private String title;
    private String description;
    private int maxCount;
    /**
     * Set to a decoded value when the object is constructed; setUserAgent replaces it, and passing
     * null stores null rather than restoring this default.
     */
    private String userAgent =  decode("").intern();
    private JSONObject extraJson;
    /**
     * Starts as EnqueueType.NONE, so getDisplayType returns that constant rather than null until
     * setDisplayType is called; setDisplayType(null) then makes it null.
     */
    private EnqueueType displayType = EnqueueType.NONE;

    public boolean getEnabled() {
        return enabled;
    }

    public JSONObject getExtraJson() {
        return extraJson;
    }

    public AppDownloadEventListener getDialogHandler() {
        return dialogHandler;
    }

    public boolean getBackgroundEnabled() {
        return backgroundEnabled;
    }

    /**
     * Declared after getBackgroundEnabled, which Java allows for fields; its initializer true is
     * the value that getter reports.
     */
    private boolean backgroundEnabled = true;


    /**
     * Like every setter here, it assigns the field and returns this so calls can be chained, e.g.
     * new AppDownloadConfig(ctx, key).setUrl(u).setMaxSpeed(200).
     */
    public AppDownloadConfig setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
        return this;
    }

    private boolean showDialog;

    /**
     * Off by default; only setSilentMode changes it and only getSilentMode reads it.
     */
    private boolean silentMode = false;

    public AppDownloadConfig setExtraJson(JSONObject extraJson) {
        this.extraJson = extraJson;
        return this;
    }

    public AppDownloadConfig setProgressInterval(int progressInterval) {
        this.progressInterval = progressInterval;
        return this;
    }

    public boolean getShowDialog() {
        return showDialog;
    }

    public DownloadInterceptor getDownloader() {
        return downloader;
    }

    /**
     * Calls getApplicationContext on the argument at once, so a null context throws
     * NullPointerException here. appKey is stored as given, including null, and has no setter, so
     * it stays fixed for the life of the object.
     */
    public AppDownloadConfig(Context context, String appKey) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
    }

    /**
     * threadCount has no initializer, so getThreadCount returns 0 unless this is called.
     */
    public AppDownloadConfig setThreadCount(int threadCount) {
        this.threadCount = threadCount;
        return this;
    }
    
    public boolean getCancelable() {
        return cancelable;
    }

    public boolean getInteractive() {
        return interactive;
    }

    /**
     * The handler is only stored and returned by getTaskCallback; this class never invokes it.
     */
    public AppDownloadConfig setTaskCallback(DownloadHandler taskCallback) {
        this.taskCallback = taskCallback;
        return this;
    }

    public DownloadHandler getTaskCallback() {
        return taskCallback;
    }

    public AppDownloadConfig setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public AppDownloadConfig setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * showDialog and cancelable both default to false.
     */
    public AppDownloadConfig setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
        return this;
    }

    public AppDownloadConfig setResumeEnabled(boolean resumeEnabled) {
        this.resumeEnabled = resumeEnabled;
        return this;
    }

    public AppDownloadConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public AppDownloadConfig setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public AppDownloadConfig setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public EnqueueType getDisplayType() {
        return displayType;
    }

    public List<HttpHeader> getInterceptors() {
        return interceptors;
    }

    public boolean getAutoInstall() {
        return autoInstall;
    }

    public AppDownloadConfig setDownloaderListener(ProgressCalculator downloaderListener) {
        this.downloaderListener = downloaderListener;
        return this;
    }

    public AppDownloadConfig setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public AppDownloadConfig setDownloadAction(DownloadActionHandler downloadAction) {
        this.downloadAction = downloadAction;
        return this;
    }

    /**
     * Sets only the primary listener; secondaryListener is a separate field, read through
     * getSecondaryListener.
     */
    public AppDownloadConfig setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public AppDownloadConfig setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public AppDownloadConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public AppDownloadConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public AppDownloadConfig setDisplayType(EnqueueType displayType) {
        this.displayType = displayType;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public AppDownloadConfig setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    public AppDownloadConfig setDownloader(DownloadInterceptor downloader) {
        this.downloader = downloader;
        return this;
    }

    public DownloadNotificationItem getNotificationHandler() {
        return notificationHandler;
    }

    public boolean getSilentMode() {
        return silentMode;
    }

    public AppDownloadConfig setSilentMode(boolean silentMode) {
        this.silentMode = silentMode;
        return this;
    }

    public AppDownloadConfig setHighPriority(boolean highPriority) {
        this.highPriority = highPriority;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public boolean getNotify() {
        return notify;
    }

    public AppDownloadConfig setNotify(boolean notify) {
        this.notify = notify;
        return this;
    }

    public AppDownloadConfig setBackupUrls(List<String> backupUrls) {
        this.backupUrls = backupUrls;
        return this;
    }

    public DownloadActionHandler getDownloadAction() {
        return downloadAction;
    }

    public boolean getResumeEnabled() {
        return resumeEnabled;
    }

    public DownloadCallback2 getSourceProvider() {
        return sourceProvider;
    }

    public AppDownloadConfig setSourceProvider(DownloadCallback2 sourceProvider) {
        this.sourceProvider = sourceProvider;
        return this;
    }

    public AppDownloadConfig setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    /**
     * timeout defaults to 0, and this class gives it no unit, so callers must match whatever the
     * reader of getTimeout expects.
     */
    public AppDownloadConfig setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * maxCount defaults to 0 when never set.
     */
    public AppDownloadConfig setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public AppDownloadConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public AppDownloadConfig setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * retryCount is stored separately from autoRetry; a count of 0 with autoRetry left true is an
     * allowed combination here.
     */
    public AppDownloadConfig setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public AppDownloadConfig setInteractive(boolean interactive) {
        this.interactive = interactive;
        return this;
    }

    public Activity getActivity() {
        return activity;
    }

    public AppDownloadConfig setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
        return this;
    }

    public boolean getWifiOnly() {
        return wifiOnly;
    }

    public AppDownloadConfig setSkipPermission(boolean skipPermission) {
        this.skipPermission = skipPermission;
        return this;
    }

    public boolean getSkipPermission() {
        return skipPermission;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getChannel() {
        return channel;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The primary download address; nothing checks it for null, empty or malformed values.
     */
    public AppDownloadConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public boolean getHighPriority() {
        return highPriority;
    }

    public boolean getDebug() {
        return debug;
    }

    public boolean getKeepAlive() {
        return keepAlive;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public AppDownloadConfig setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
        return this;
    }

    public AppDownloadConfig setQuotaChecker(QuotaChecker quotaChecker) {
        this.quotaChecker = quotaChecker;
        return this;
    }

    public QuotaChecker getQuotaChecker() {
        return quotaChecker;
    }

    public Verifier getVerifier() {
        return verifier;
    }

    public boolean getFromCache() {
        return fromCache;
    }

    public FileCheckListener getEventHandler() {
        return eventHandler;
    }

    public ExtraProvider getInstallHandler() {
        return installHandler;
    }

    public List<String> getBackupUrls() {
        return backupUrls;
    }

    public long getCreateTime() {
        return createTime;
    }

    public DownloadListener getSecondaryListener() {
        return secondaryListener;
    }
    
    public String getAppId() {
        return appId;
    }

    /**
     * Stores the caller's list itself; passing null replaces any earlier list with null.
     */
    public AppDownloadConfig setInterceptors(List<HttpHeader> interceptors) {
        this.interceptors = interceptors;
        return this;
    }

    public boolean getAutoRetry() {
        return autoRetry;
    }

    public int getProgressInterval() {
        return progressInterval;
    }


    public DownloadListener getListener() {
        return listener;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public DownloadSpeedProvider getTaskInfo() {
        return taskInfo;
    }

    public ProgressCalculator getDownloaderListener() {
        return downloaderListener;
    }

    public long getTimeout() {
        return timeout;
    }

    // Decodes an obfuscated string literal with a rotating per-position key.
    private static String decode(String param) {
        // Works char by char, and the index modulo 4 picks the operation, so the result has
        // exactly the input's length.
        StringBuilder sb = new StringBuilder();
        char[] chars = param.toCharArray();
        for(int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    // The XOR is done on an int and the (char) cast keeps only the low 16 bits, so
                    // key bits above bit 15 have no effect on the output.
                    sb.append((char)(chars[i] ^ 0x2dc29));
                    break;
                case 1:
                    sb.append((char)(chars[i] ^ 0x56cc64a4));
                    break;
                case 2:
                    sb.append((char)(chars[i] ^ 0xe25de422));
                    break;
                default:
                    // Positions 3, 7, 11 and so on are bitwise inverted. Like the XOR steps,
                    // inversion is undone by applying the same operation again.
                    sb.append((char)~chars[i]);
            }
        }
        return sb.toString();
    }
}
