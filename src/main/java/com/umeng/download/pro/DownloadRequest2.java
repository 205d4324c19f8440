/*
 * Gathers one download's settings, callbacks and listeners and passes them to DownloadCenter.
 * Setting setters forward their value into a DownloadInfo.Builder, while handler setters keep the
 * object in a field, and all return this for chaining. start builds the DownloadInfo, installs a
 * progress calculator when bytes are already downloaded, and hands the request to DownloadCenter,
 * so settings changed after start apply only to the next start. Listeners are kept in three
 * tag-keyed SparseArrays, one per DownloadMode and each locked on itself, together with
 * listenersByMode, which holds the newest listener per mode, and modeByTaskId, which maps a tag to
 * its mode.
 */
package com.umeng.download.pro;

import android.util.SparseArray;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Collects the settings, handlers and listeners of one download and hands them to the downloader when started.
 */
public class DownloadRequest2 {

    /**
     * Holds the newest listener per mode; a later put for the same mode replaces the earlier one.
     * As a ConcurrentHashMap it needs no extra lock, but it rejects null modes and null listeners.
     */
    private final Map<DownloadMode, DownloadListener> listenersByMode = new ConcurrentHashMap<>();
    /**
     * Maps a tag to the mode it was added under; it is read and written only inside synchronized
     * (modeByTaskId). removeListener takes this lock while already holding a mode array's lock, so
     * keep that order.
     */
    private final SparseArray<DownloadMode> modeByTaskId = new SparseArray<>();
    /**
     * Accumulates every forwarded setting; only start reads it.
     */
    private DownloadInfo.Builder builder;
    /**
     * Null until start builds it, unless passed to the second constructor; while it is null,
     * getDownloadId returns 0 and isRunning returns false.
     */
    private DownloadInfo downloadInfo;
    private DownloadStatusListener2 statusListener;
    private DownloadCallback2 downloadCallback;
    private DownloadActionHandler downloadAction;
    private com.ss.android.socialbase.downloader.downloader.DownloadInterceptor interceptor;
    private com.ss.android.socialbase.downloader.downloader.ProgressCalculator progressCalculator;
    private NetworkStatus networkStatus;
    private DownloadHandler downloadHandler;
    private ExtraProvider extraProvider;
    private FileCheckListener fileCheckListener;
    private PermissionChecker permissionChecker;
    private QuotaChecker quotaChecker;
    private com.ss.android.socialbase.downloader.downloader.DownloadSpeedProvider speedProvider;
    private Verifier verifier;
 
    /**
     * Starts false and changes only through setActive.
     */
    private boolean active;


    /**
     * One array per mode, keyed by tag. Every access here synchronizes on the array itself, and
     * getListenersByMode hands out these live instances.
     */
    private final SparseArray<DownloadListener> listenersA = new SparseArray<>();
    private final SparseArray<DownloadListener> listenersB = new SparseArray<>();
    private final SparseArray<DownloadListener> listenersC = new SparseArray<>();

    public DownloadRequest2(){
        builder = new DownloadInfo.Builder();
        active = false;
    }

    /**
     * The builder stays empty, so a later start replaces this info with one built only from
     * setters called afterwards.
     */
    public DownloadRequest2(DownloadInfo downloadInfo) {
        this();
        this.downloadInfo = downloadInfo;
    }

    /**
     * Like the other setting setters, this only records the value in the builder, here as its
     * extra field; nothing takes effect until start.
     */
    public DownloadRequest2 setUserAgent(String userAgent) {
        builder.extra(userAgent);
        return this;
    }

    public DownloadRequest2 setDisplayName(String name) {
        builder.title(name);
        return this;
    }

    public DownloadRequest2 setTaskTag(String tag) {
        builder.taskKey(tag);
        return this;
    }

    public DownloadRequest2 setSupportsRange(boolean supportsRange) {
        builder.needHttpsToHttpRetry(supportsRange);
        return this;
    }

    public DownloadRequest2 setResumable(boolean resumable) {
        builder.allowResume(resumable);
        return this;
    }

    public DownloadRequest2 setStoredBytes(long storedBytes) {
        builder.expectedSize(storedBytes);
        return this;
    }

    public DownloadRequest2 setMobileAllowed(boolean mobileAllowed) {
        builder.showNotification(mobileAllowed);
        return this;
    }

    public DownloadRequest2 setNewTask(boolean newTask) {
        builder.needPostProgress(newTask);
        return this;
    }

    public DownloadRequest2 setAllowMobile(boolean allowMobile) {
        builder.reuseFirstConnection(allowMobile);
        return this;
    }

    public DownloadRequest2 setUseTempFile(boolean useTempFile) {
        builder.reuseChunkRunnable(useTempFile);
        return this;
    }

    public DownloadRequest2 setExtraFlag(boolean extraFlag) {
        builder.independentProcess(extraFlag);
        return this;
    }

    public int getDownloadId() {
        if (downloadInfo == null) return 0;
        return downloadInfo.getId();
    }
    public DownloadRequest2 setSegmentSize(int segmentSize) {
        builder.maxProgressCount(segmentSize);
        return this;
    }

    public DownloadRequest2 setChunkMode(ChunkMode chunkMode) {
        builder.setChunkMode(chunkMode);
        return this;
    }

    public DownloadRequest2 setFileCheckListener(FileCheckListener listener) {
        fileCheckListener = listener;
        return this;
    }

    public FileCheckListener getFileCheckListener() {
        return fileCheckListener;
    }

    public DownloadRequest2 setIgnoreSize(boolean ignoreSize) {
        builder.deleteCacheIfCheckFailed(ignoreSize);
        return this;
    }

    public DownloadRequest2 setAutoUpdate(boolean autoUpdate) {
        builder.needRetryDelay(autoUpdate);
        return this;
    }

    public DownloadRequest2 setForceDownload(boolean forceDownload) {
        builder.force(forceDownload);
        return this;
    }

    public DownloadRequest2 setFileName(String originalName) {
        builder.name(originalName);
        return this;
    }
    public DownloadRequest2 setFileTypeHint(String fileTypeHint) {
        builder.packageName(fileTypeHint);
        return this;
    }
    public DownloadRequest2 setAutoRename(boolean autoRename) {
        builder.distinctDirectory(autoRename);
        return this;
    }

    public DownloadRequest2 setExtraInt(int extra1) {
        builder.groupId(extra1);
        return this;
    }

  
    public DownloadRequest2 setFileExt(String ext) {
        builder.mimeType(ext);
        return this;
    }

    public DownloadRequest2 setHoldFlag(boolean holdFlag) {
        builder.autoResumed(holdFlag);
        return this;
    }

    public DownloadRequest2 setMd5(String md5) {
        builder.md5(md5);
        return this;
    }
  

    public DownloadRequest2 setSaveDir(String saveDir) {
        builder.savePath(saveDir);
        return this;
    }

    public DownloadRequest2 setFirstSegmentSize(int size) {
        builder.retryCount(size);
        return this;
    }


    public DownloadRequest2 setReferrer(String referrer) {
        builder.retryDelayTimeArray(referrer);
        return this;
    }

    public DownloadRequest2 setBackupUrls(List<String> backupUrls) {
        builder.backUpUrls(backupUrls);
        return this;
    }

    public DownloadRequest2 setMaxChunkCount(int maxChunkCount) {
        builder.maxBytes(maxChunkCount);
        return this;
    }

    public DownloadRequest2 setCachedBytes(long cachedBytes) {
        builder.createTime(cachedBytes);
        return this;
    }

    public DownloadRequest2 setMinBlockSize(int minBlockSize) {
        builder.minProgressTimeMsInterval(minBlockSize);
        return this;
    }

    public DownloadRequest2 setChunks(List<HttpHeader> chunks) {
        builder.headers(chunks);
        return this;
    }

    /**
     * Counts entries in the mode's array under its lock; returns 0 for a mode that has no array.
     */
    public int getListenerCount(DownloadMode mode) {
        SparseArray<DownloadListener> listeners = getListenersByMode(mode);

        if (listeners == null) return 0;
        synchronized (listeners) {
            return listeners.size();
        }
    }

   

    /**
     * Reports the built info's allow-resume flag; returns false before start.
     */
    public boolean isRunning() {
        if (downloadInfo != null)
            return downloadInfo.isAllowResume();
        return false;
    }

    public DownloadRequest2 setExtraJson(JSONObject extra2) {
        builder.extraJson(extra2);
        return this;
    }

 

    /**
     * index is a position, not a tag. SparseArray keeps keys sorted ascending, so with tags 7 and
     * 3 stored, index 0 yields the listener under tag 3. Returns null for a negative or too-large
     * index, or for a mode without an array.
     */
    public DownloadListener getListenerAt(DownloadMode mode, int index) {
        SparseArray<DownloadListener> listeners = getListenersByMode(mode);
        if (listeners == null || index < 0) return null;
        synchronized (listeners) {
            if (index >= listeners.size())
                return null;
            int id = listeners.keyAt(index);
            return listeners.get(id);
        }
    }

    public DownloadRequest2 setOnlyWifi(boolean onlyWifi) {
        builder.onlyWifi(onlyWifi);
        return this;
    }

    public DownloadRequest2 setEnqueueType(EnqueueType enqueueType) {
        builder.enqueueType(enqueueType);
        return this;
    }

    /** The host's download action handler, kept with the request. */
    public DownloadRequest2 setDownloadAction(DownloadActionHandler downloadAction) {
        this.downloadAction = downloadAction;
        return this;
    }

    public DownloadRequest2 setUrl(String url) {
        builder.url(url);
        return this;
    }

    public DownloadRequest2 setCancelable(boolean cancelable) {
        builder.headConnectionEnabled(cancelable);
        return this;
    }

    //create DownloadInfo
    public int start() {
        // Each call rebuilds DownloadInfo from the builder's current state. The calculator is
        // installed before startTask so DownloadCenter already sees it when it takes this request,
        // and the returned id belongs to the new info.
        downloadInfo = builder.build();
        initProgressCalculator();
        com.ss.android.socialbase.downloader.downloader.DownloadCenter.getInstance().startTask(this);
        if (downloadInfo == null) return 0;
        return downloadInfo.getId();
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    // a download that starts from an offset gets a calculator that always answers 1
    private void initProgressCalculator() {
        // Only an info with more than 0 downloaded bytes gets the fixed calculator, which replaces
        // any set earlier through setProgressCalculator; with 0 bytes the earlier one stays.
        if (downloadInfo.getDownloadedBytes() > 0) {
            this.setProgressCalculator(new com.ss.android.socialbase.downloader.downloader.ProgressCalculator() {
                @Override
                public int computeProgress(long offset) {
                    return 1;
                }
            });
        }
    }


    /**
     * Overwrites this request's interceptor, calculator, listeners and handlers with other's. Each
     * mode array is cleared and refilled under its own lock, null entries included. builder,
     * downloadInfo, downloadAction, active and modeByTaskId keep their own values.
     */
    public void copyFrom(DownloadRequest2 other) {
        this.interceptor = other.interceptor;
        this.progressCalculator = other.progressCalculator;
        this.listenersByMode.clear();
        this.listenersByMode.putAll(other.listenersByMode);

        synchronized (this.listenersA) {
            this.listenersA.clear();
            copyKeysTo(other.listenersA, this.listenersA);
        }
        synchronized (this.listenersB) {
            this.listenersB.clear();
            copyKeysTo(other.listenersB, this.listenersB);
        }
        synchronized (this.listenersC) {
            this.listenersC.clear();
            copyKeysTo(other.listenersC, this.listenersC);
        }

        this.statusListener = other.statusListener;
        this.downloadHandler = other.downloadHandler;
        this.networkStatus = other.networkStatus;
        this.fileCheckListener = other.fileCheckListener;
        this.permissionChecker = other.permissionChecker;
        this.quotaChecker = other.quotaChecker;
        this.speedProvider = other.speedProvider;
        this.verifier = other.verifier;
        this.extraProvider = other.extraProvider;
        this.downloadCallback = other.downloadCallback;
    }
    public void mergeFrom(DownloadRequest2 other) {
        // For listenersByMode this request wins: other's listener is added only for modes that
        // have none here.
        for (Map.Entry<DownloadMode, DownloadListener> entry : other.listenersByMode.entrySet()) {
            if (entry == null) continue;
            if (!this.listenersByMode.containsKey(entry.getKey())) {
                this.listenersByMode.put(entry.getKey(), entry.getValue());
            }

        }
        // Within each mode array other's tags win. If this A holds tags 1 and 2 and other A holds
        // 2 and 3, the result keeps tag 1 from here and takes other's listeners for 2 and 3. Empty
        // arrays of other are skipped.
        try {
            if (other.listenersA.size() != 0) {
                synchronized (this.listenersA) {
                    // 清除 this listenersA 的中的所有 other listenersA  key
                    removeKeysFrom(this.listenersA, other.listenersA);
                    copyKeysTo(other.listenersA, this.listenersA);
                }

            }
            if (other.listenersB.size() != 0) {
                synchronized (this.listenersB) {
                    // 清除 this listenersB 的中的所有 other listenersB  key
                    removeKeysFrom(this.listenersB, other.listenersB);
                    copyKeysTo(other.listenersB, this.listenersB);
                }
            }
            if (other.listenersC.size() != 0) {
                synchronized (this.listenersC) {
                    // 清除 this listenersC 的中的所有 other listenersC  key
                    removeKeysFrom(this.listenersC, other.listenersC);
                    copyKeysTo(other.listenersC, this.listenersC);
                }
            }
        } catch (Throwable e) {
            // A Throwable is only printed, so arrays merged before the failure stay merged.
            e.printStackTrace();
        }
    }

    /**
     * Removes from the first array every tag found in the second; the target comes first here but
     * second in copyKeysTo.
     */
    private void removeKeysFrom(SparseArray<DownloadListener> to, SparseArray<DownloadListener> from) {
        if (to == null || from == null) return;
        int size = from.size();
        for (int i = 0; i < size; i++) {
            int id = from.keyAt(i);
            to.remove(id);
        }
    }

    /**
     * Puts every entry of from into to, overwriting equal tags and keeping to's other tags.
     */
    private void copyKeysTo(SparseArray<DownloadListener> from, SparseArray<DownloadListener> to) {
        if (from == null || to == null) return;
        int size = from.size();
        for (int i = 0; i < size; i++) {
            int id = from.keyAt(i);
            to.put(id, from.get(id));
        }
    }
    /**
     * Unlike copyKeysTo, this empties to first and skips null listeners, so to ends up holding
     * exactly from's non-null entries.
     */
    private void copyListeners(SparseArray<DownloadListener> to, SparseArray<DownloadListener> from) {
        to.clear();
        for (int i = 0; i < from.size(); i++) {
            int key = from.keyAt(i);
            DownloadListener listener = from.get(key);
            if (listener != null)
                to.put(key, listener);
        }
    }

    /**
     * With add true, the listener also becomes the mode's current one and its tag is recorded in
     * modeByTaskId; mode must then be non-null, since ConcurrentHashMap rejects null keys. Either
     * way the listener is stored in the mode's array under tag, unless the mode has no array. A
     * null listener is ignored.
     */
    public void addListener(int tag, DownloadListener downloadListener, DownloadMode mode,boolean add) {
        if (null == downloadListener) return;
        if(add && listenersByMode!=null) {
            listenersByMode.put(mode, downloadListener);
            synchronized (modeByTaskId) {
                modeByTaskId.put(tag, mode);
            }
        }

        SparseArray<DownloadListener> listeners = getListenersByMode(mode);
        if (listeners == null) return;
        synchronized (listeners) {
            listeners.put(tag, downloadListener);
        }
    }
    public void assignStatusListener(DownloadStatusListener2 statusListener) {
        this.statusListener = statusListener;
    }
    /**
     * Replaces the whole array of the given mode with src's non-null entries. listenersByMode and
     * modeByTaskId are not updated, and any mode other than the three is ignored.
     */
    public void addListeners(SparseArray<DownloadListener> src, DownloadMode mode) {
        if (src == null) return;
        try {
            if (mode == DownloadMode.PRIMARY) {
                synchronized (this.listenersA) {
                    copyListeners(this.listenersA, src);
                }
            } else if (mode == DownloadMode.SECONDARY) {
                synchronized (this.listenersB) {
                    copyListeners(this.listenersB, src);
                }
            } else if (mode == DownloadMode.TERTIARY) {
                synchronized (this.listenersC) {
                    copyListeners(this.listenersC, src);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // clearMode removes the listener registered for the mode, otherwise the one stored under taskId
    public void removeListener(int taskId, DownloadListener downloadListener, DownloadMode mode,boolean clearMode) {
        // With clearMode, the passed listener is replaced by the mode's current one when one
        // exists, and the first slot holding it, matched by reference, is removed. A listener
        // stored under two tags therefore loses only one slot, and taskId is not used on this
        // path.
        SparseArray<DownloadListener> listeners = getListenersByMode(mode);
        if (listeners == null) {
            if (clearMode && listenersByMode.containsKey(mode))
                listenersByMode.remove(mode);
            return;
        }

        synchronized (listeners) {
            if (clearMode){
                if(listenersByMode.containsKey(mode)) {
                    downloadListener = listenersByMode.get(mode);
                    listenersByMode.remove(mode);
                }
                if(downloadListener!=null) {
                    int index = listeners.indexOfValue(downloadListener);
                    if(index>=0 && index<listeners.size()){
                        listeners.removeAt(index);
                    }

                }

            }
            else {
                // Removing by tag also drops the current listener of the mode recorded for that
                // tag, even when that listener was added under another tag. For example, after
                // addListenerA with tags 1 then 2, removing tag 1 clears PRIMARY's current
                // listener, which came from tag 2. The tag mapping is removed only when such a
                // current listener existed.
                listeners.remove(taskId);
                synchronized (modeByTaskId){
                    DownloadMode tagMode = modeByTaskId.get(taskId);
                    if(tagMode!=null && listenersByMode.containsKey(tagMode)) {
                        listenersByMode.remove(tagMode);
                        modeByTaskId.remove(taskId);
                    }
                }

            }
        }
    }

    public com.ss.android.socialbase.downloader.downloader.DownloadInterceptor getInterceptor() {
        return interceptor;
    }

    public DownloadRequest2 setInterceptor(com.ss.android.socialbase.downloader.downloader.DownloadInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public com.ss.android.socialbase.downloader.downloader.ProgressCalculator getProgressCalculator() {
        return progressCalculator;
    }

    public DownloadRequest2 setProgressCalculator(com.ss.android.socialbase.downloader.downloader.ProgressCalculator progressCalculator) {
        this.progressCalculator = progressCalculator;
        return this;
    }

    /**
     * Returns the live array, so callers must synchronize on it as this class does; returns null
     * for any mode other than the three.
     */
    public SparseArray<DownloadListener> getListenersByMode(DownloadMode mode) {
        if (mode == DownloadMode.PRIMARY) {
            return this.listenersA;
        } else if (mode == DownloadMode.SECONDARY) {
            return this.listenersB;
        } else if (mode == DownloadMode.TERTIARY) {
            return this.listenersC;
        }
        return null;
    }

    public DownloadHandler getDownloadHandler() {
        return downloadHandler;
    }

    public DownloadRequest2 setDownloadHandler(DownloadHandler downloadHandler) {
        this.downloadHandler = downloadHandler;
        return this;
    }

    /**
     * Returns the listener most recently added for that mode through addListenerA/B/C or through
     * addListener with add set, or null.
     */
    public DownloadListener getListenerByMode(DownloadMode mode) {
        return listenersByMode.get(mode);
    }

    /**
     * Stores the listener under tag, makes it PRIMARY's current listener and records tag to
     * PRIMARY. Each lock is taken separately, so the three updates are not atomic as a group.
     */
    public DownloadRequest2 addListenerA(int tag, DownloadListener listener) {
        if (listener == null)
            return this;
        synchronized (this.listenersA) {
            listenersA.put(tag, listener);
        }
        listenersByMode.put(DownloadMode.PRIMARY, listener);
        synchronized (modeByTaskId){
            modeByTaskId.put(tag,DownloadMode.PRIMARY);
        }
        return this;
    }

    /**
     * The tag is the listener's hashCode, so two listeners with equal hash codes share one slot
     * and the later one replaces the first.
     */
    public DownloadRequest2 addListenerA(DownloadListener listener) {
        if (listener == null)
            return this;
        int tag = listener.hashCode();
        return addListenerA(tag, listener);
    }

    /**
     * Same steps as addListenerA, for SECONDARY.
     */
    public DownloadRequest2 addListenerB(int tag, DownloadListener listener) {
        if (listener == null)
            return this;
        synchronized (this.listenersB) {
            listenersB.put(tag, listener);
        }
        listenersByMode.put(DownloadMode.SECONDARY, listener);
        synchronized (modeByTaskId){
            modeByTaskId.put(tag,DownloadMode.SECONDARY);
        }
        return this;
    }

    public DownloadRequest2 addListenerB(DownloadListener listener) {
        if (listener == null)
            return this;
        return addListenerB(listener.hashCode(), listener);
    }

    /**
     * Same steps as addListenerA, for TERTIARY.
     */
    public DownloadRequest2 addListenerC(int tag, DownloadListener listener) {
        if (listener == null)
            return this;
        synchronized (this.listenersC) {
            listenersC.put(tag, listener);
        }
        listenersByMode.put(DownloadMode.TERTIARY, listener);
        synchronized (modeByTaskId){
            modeByTaskId.put(tag,DownloadMode.TERTIARY);
        }
        return this;
    }

    public DownloadRequest2 addListenerC(DownloadListener listener) {
        if (listener == null)
            return this;
        int tag = listener.hashCode();
        return addListenerC(tag, listener);
    }

    public NetworkStatus getNetworkStatus() {
        return networkStatus;
    }

    public DownloadRequest2 setNetworkStatus(NetworkStatus networkStatus) {
        this.networkStatus = networkStatus;
        return this;
    }

    public ExtraProvider getExtraProvider() {
        return extraProvider;
    }

    public DownloadRequest2 setExtraProvider(ExtraProvider extraProvider) {
        this.extraProvider = extraProvider;
        return this;
    }

    public Verifier getVerifier() {
        return verifier;
    }

    public DownloadRequest2 setVerifier(Verifier verifier) {
        this.verifier = verifier;
        return this;
    }

    public PermissionChecker getPermissionChecker() {
        return permissionChecker;
    }

    public DownloadRequest2 setPermissionChecker(PermissionChecker permissionChecker) {
        this.permissionChecker = permissionChecker;
        return this;
    }

    public QuotaChecker getQuotaChecker() {
        return quotaChecker;
    }

    public DownloadRequest2 setQuotaChecker(QuotaChecker quotaChecker) {
        this.quotaChecker = quotaChecker;
        return this;
    }

    public com.ss.android.socialbase.downloader.downloader.DownloadSpeedProvider getSpeedProvider() {
        return speedProvider;
    }

    public DownloadRequest2 setSpeedProvider(com.ss.android.socialbase.downloader.downloader.DownloadSpeedProvider speedProvider) {
        this.speedProvider = speedProvider;
        return this;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public DownloadCallback2 getDownloadCallback() {
        return downloadCallback;
    }

    public DownloadRequest2 setDownloadCallback(DownloadCallback2 downloadCallback) {
        this.downloadCallback = downloadCallback;
        return this;
    }
 

    public DownloadStatusListener2 getStatusListener() {
        return statusListener;
    }

    public DownloadRequest2 setStatusListener(DownloadStatusListener2 statusListener) {
        this.statusListener = statusListener;
        return this;
    }

    /**
     * Asks DownloadCenter to remove each listener of all three modes for this download id. It then
     * reports a task stat with the file check listener, the info and DownloadException code 1003.
     */
    public void release() {
        DownloadLogger.debug(unscrambleText("").intern(), unscrambleText("").intern());
        this.clearListeners(DownloadMode.PRIMARY);
        this.clearListeners(DownloadMode.SECONDARY);
        this.clearListeners(DownloadMode.TERTIARY);
        StatReporter.sendTaskStat(fileCheckListener, downloadInfo, new DownloadException(1003,unscrambleText("").intern()), 0);
        
    }

    private void clearListeners(DownloadMode mode) {
        SparseArray<DownloadListener> listeners = getListenersByMode(mode);
        // Called only with the three modes that have arrays, so listeners is never null here. Each
        // non-null listener is passed to DownloadCenter.removeListener with clearMode false while
        // this array's lock is held.
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                int id = listeners.keyAt(i);
                DownloadListener downloadListener = listeners.get(id);
                if (downloadListener != null)
                    com.ss.android.socialbase.downloader.downloader.DownloadCenter.getInstance().removeListener(this.getDownloadId(), downloadListener, mode,false);
            }
        }
    }

    /**
     * Same index-modulo-4 scheme as in ChunkFileWriter, with its own constants.
     */
    private static String unscrambleText(String input) {
        StringBuilder result = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            switch (i % 4) {
                case 0:
                    result.append((char) (c ^ 0x2ee66));
                    break;
                case 1:
                    result.append((char) (c ^ 0x56d82aa9));
                    break;
                case 2:
                    result.append((char) (c ^ 0x13b1013c));
                    break;
                default:
                    result.append((char) (~c));
                    break;
            }
        }
        return result.toString();
    }
}
