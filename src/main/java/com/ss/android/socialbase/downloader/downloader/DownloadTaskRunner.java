/*
 * Drives one download task's status changes: it records each change on a DownloadInfo, persists it
 * through DownloadInfoStore and the DownloadManager database helper, and forwards it to listeners.
 * Callers report events through the public methods (onConnected, addProgress, onRetry,
 * onStopWithError, onFinished, startDownload, handleError and others), and each of these funnels
 * into updateStatus. updateStatus re-reads the info, listener sets and hooks from the
 * DownloadRequest2 on every change, so later edits to the request take effect. Tertiary listeners
 * are notified synchronously. When primary or eligible secondary listeners exist, a change is
 * posted to the Handler instead of being written to the database helper. Progress is throttled by
 * byte and time thresholds fixed once the connection reports the total size.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.impls.AbstractTaskCache;
import com.ss.android.socialbase.downloader.impls.DownloadRetryScheduler;
import com.umeng.download.pro.ChunkInfoProvider;
import com.umeng.download.pro.ContentChangedException;
import com.umeng.download.pro.DownloadCallback2;
import com.umeng.download.pro.DownloadChunk;
import com.umeng.download.pro.DownloadException;
import com.umeng.download.pro.DownloadInfo;
import com.umeng.download.pro.DownloadListener;
import com.umeng.download.pro.DownloadLogger;
import com.umeng.download.pro.DownloadMode;
import com.umeng.download.pro.DownloadRequest2;
import com.umeng.download.pro.DownloadType;
import com.umeng.download.pro.DownloadUtils2;
import com.umeng.download.pro.ExtraProvider;
import com.umeng.download.pro.FileCheckListener;
import com.umeng.download.pro.ReserveState;
import com.umeng.download.pro.SettingsProvider;
import com.umeng.download.pro.StatReporter;
import com.umeng.download.pro.StatusChecker;
import com.umeng.download.pro.ListenerDispatcher;
import com.umeng.download.pro.SubStatus;
import com.umeng.download.pro.TaskListener;
import com.umeng.download.pro.UnsupportedConfigException;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadTaskRunner {
    private static final String TAG = "";
    private DownloadInfo downloadInfo;
    private SparseArray<DownloadListener> listeners;
    /**
     * Progress thresholds are set in onConnected. Until then both are 0, so every progress call
     * passes the throttle.
     */
    private long minBytesStep;
    private int minTimeInterval;
    private final DownloadInfoStore dbHelper;
    private DownloadRequest2 taskParams;
    /**
     * Read once in the constructor from the task's settings, and false when the request has no
     * info. It changes the order of the persistence steps in resumeDownload and updateUrl.
     */
    private final boolean checkEnabled;
    private FileCheckListener statusListener;
    /**
     * Set by onConnected and cleared by the first progress update after it, which forces the
     * stored status to 4 before notifying.
     */
    private boolean pendingResume = false;
    private ExtraProvider errorInterceptor;
    private volatile long lastProgressTime = 0;
    private final Handler callbackHandler;
    private SparseArray<DownloadListener> notificationListeners;
    private SparseArray<DownloadListener> backupListeners;
    /**
     * Counts bytes added since the last progress post that passed the throttle. It is reset on
     * each such post, on retry and on an error stop.
     */
    private final AtomicLong bytesSinceUpdate = new AtomicLong();
    /**
     * Lets the very first throttle check pass whatever the thresholds are.
     */
    private boolean started = false;

    /**
     * Rewrites a recoverable error only when the task's setting under the key from decode equals
     * 1, a context is available and the device reports no network connection. The new exception
     * keeps the message and takes code 1013 for a resumable task or 1049 otherwise. In every other
     * case the same exception object is returned.
     */
    private DownloadException wrapNetworkError(DownloadException e) {
        boolean enabled = SettingsProvider.get(downloadInfo.getId()).getInt(decode("").intern(), 0) == 1;
        if (enabled
                && DownloadUtils2.isRecoverableError(e)) {
            Context ctx = DownloadManager.getAppContext();
            if (ctx != null && !DownloadUtils2.isNetworkConnected(ctx)) {
                return new DownloadException(
                        downloadInfo.isResumable() ? 1013 : 1049,
                        e.getErrorMessage()
                );
            }
        }
        return e;
    }

    public DownloadTaskRunner(DownloadRequest2 req, Handler handler) {
        taskParams = req;
        // reloadTaskParams runs before anything else, so downloadInfo and the listener sets are
        // filled before they are read.
        reloadTaskParams();
        callbackHandler = handler;
        dbHelper = DownloadManager.getDownloadInfoManager();
        DownloadInfo info = req.getDownloadInfo();
        if (info != null) {
            checkEnabled = SettingsProvider.get(info.getId()).isEnabled(decode("").intern());
        } else {
            checkEnabled = false;
        }
    }

    /**
     * The new status is passed unchanged to the hooks, stats, listeners, Handler and database
     * helper, while the in-memory info may store a mapped value.
     */
    private void updateStatus(int newStatus, DownloadException e, boolean monitorsEnabled) {
        int oldStatus = downloadInfo.getStatus();
        // A progress status that arrives while the old status is -3 is dropped entirely, with no
        // refresh, notification or write.
        if (oldStatus == -3 && newStatus == 4) {
            return;
        }
        reloadTaskParams();
        // Stopped statuses other than 4 close the real download time, and finished ones also
        // update the overall download time.
        if (newStatus != 4 && StatusChecker.isStopped(newStatus)) {
            downloadInfo.updateRealDownloadTime(false);
            if (StatusChecker.isFinished(newStatus)) {
                downloadInfo.updateDownloadTime();
            }
        }
        boolean statusListenerRequest = false;
        // The file check listener can ask for extra reporting by returning status codes from
        // getSegments. A match makes this transition reportable even when StatusChecker would not
        // report it.
        if (statusListener != null && statusListener instanceof ChunkInfoProvider) {
            int[] result = ((ChunkInfoProvider) statusListener).getSegments();
            if (result != null && result.length > 0) {
                for (int i = 0; i < result.length; i++) {
                    if (newStatus == result[i]) {
                        statusListenerRequest = true;
                        break;
                    }
                }
            }
        }
        if (StatusChecker.shouldNotifyProgress(newStatus) || statusListenerRequest) {
            // Failures in the extra provider are swallowed, so a broken hook cannot stop the stat
            // report or the status change after it.
            try {
                if (errorInterceptor != null)
                    errorInterceptor.intercept(downloadInfo, e, newStatus);
            } catch (Throwable ignored) {
            }
            StatReporter.sendTaskStat(statusListener, downloadInfo, e, newStatus);
        }
        // 6 is stored as 2 and -6 as -3. For example, for a missing save file onFinished sends 6
        // and then 2; the info holds 2 after both, while dispatch and the database write still
        // receive 6.
        if (newStatus == 6) {
            downloadInfo.setStatus(2);
        } else if (newStatus == -6) {
            downloadInfo.setStatus(-3);
        } else {
            downloadInfo.setStatus(newStatus);
        }
        // Leaving status -3 or -1 fills defaults, replacing only an UNKNOWN type, a PENDING
        // sub-status and a NONE reserve state.
        if ((oldStatus == -3 || oldStatus == -1)) {
            if (downloadInfo.getDownloadType() == DownloadType.UNKNOWN) {
                downloadInfo.setDownloadType(DownloadType.NORMAL);
            }
            if (downloadInfo.getSubStatus() == SubStatus.PENDING) {
                downloadInfo.setSubStatus(SubStatus.ACTIVE);
            }
            if (downloadInfo.getReserveState() == ReserveState.NONE) {
                downloadInfo.setReserveState(ReserveState.RESERVED);
            }
        }
        // Tertiary listeners are notified synchronously on every transition, including -4, before
        // any early return.
        ListenerDispatcher.dispatch(newStatus, backupListeners, true, downloadInfo, e);
        // -4, sent by stop, ends here, so it is neither posted nor written to the database helper.
        if (newStatus == -4) {
            return;
        }
        // With monitors on and a Handler present, the change is posted only if primary listeners
        // exist, or if secondary listeners exist and the task allows resume. The message has what
        // set to the status, arg1 to the id and obj to the exception, and the return skips the
        // database write below.
        if (monitorsEnabled && callbackHandler != null) {
            if ((listeners != null && listeners.size() > 0)
                    || (notificationListeners != null && notificationListeners.size() > 0
                    && downloadInfo.isAllowResume())) {
                callbackHandler
                        .obtainMessage(
                                newStatus,
                                downloadInfo.getId(),
                                0,
                                e
                        )
                        .sendToTarget();
                return;
            }
        }

        // Otherwise the status is written through the DownloadManager helper, and the write is
        // skipped when no helper is available.
        AbstractTaskCache dbWrapper = DownloadManager.getDownloadDbHelper();
        if (dbWrapper == null) {
            return;
        }
        dbWrapper.updateStatus(
                downloadInfo.getId(), newStatus
        );
    }

    /**
     * Marks the task paused with status 8 in memory and in the database helper only. updateStatus
     * is bypassed, so no listener is notified.
     */
    public void pauseByUser() {
        downloadInfo.setStatus(8);
        downloadInfo.setSubStatus(SubStatus.PAUSED);
        AbstractTaskCache dbHelper = DownloadManager.getDownloadDbHelper();
        if (dbHelper == null) {
            return;
        }
        dbHelper.updateStatus(downloadInfo.getId(), 8);
    }

    /**
     * Runs the request's callback only when it claims the info. The status becomes 11, and the
     * info is inserted both before and after onPrepared, so the store holds the state on each side
     * of the hook.
     */
    private void runInterceptors() throws DownloadException {
        DownloadCallback2 interceptor = taskParams.getDownloadCallback();
        try {
            if (interceptor != null) {
                final DownloadInfo info = downloadInfo;
                if (interceptor.shouldHandle(info)) {
                    setStatusWithError(11, null);
                    dbHelper.insertInfo(info);
                    interceptor.onPrepared(info);
                    dbHelper.insertInfo(info);
                }
            }
        } catch (DownloadException interruption) {
            // A DownloadException from the hook propagates unchanged. Any other throwable becomes
            // code 1071 with the original as cause, so callers only see DownloadException.
            throw interruption;
        } catch (Throwable e) {
            throw new DownloadException(
                    1071,
                    e
            );
        }
    }

    // Throttles progress updates by accumulated bytes and elapsed time
    private boolean shouldUpdateProgress(long elapsedTime) {
        // The first call passes without touching lastProgressTime or the byte count, so the second
        // check compares the current time against 0.
        if (!started) {
            started = true;
            return true;
        }
        // Example with a 65536-byte step and a 500 ms interval: after a post at 1000 ms with 20000
        // bytes since, a call at 1300 ms fails (300 ms, 20000 bytes), while one at 1600 ms passes
        // and resets both.
        long deltaTime = elapsedTime - lastProgressTime;
        boolean updateProgress = bytesSinceUpdate.get() >= minBytesStep || deltaTime >= minTimeInterval;
        if (updateProgress) {
            lastProgressTime = elapsedTime;
            bytesSinceUpdate.set(0);
        }
        return updateProgress;
    }

    /**
     * Returns false when the download is complete, and otherwise whether the throttle let this
     * update through.
     */
    private boolean handleProgressUpdate(long currentTime, boolean monitorsEnabled) {
        long downloadedBytes = downloadInfo.getDownloadedBytes();
        long totalSize = downloadInfo.getTotalBytes();
        // When downloaded equals total, only the byte count is persisted, with failures printed,
        // and no status update is sent.
        if (downloadedBytes == totalSize) {
            try {
                dbHelper.findInfoByIdAndTime(downloadInfo.getId(), downloadInfo.getDownloadedBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        // The first update after onConnected writes 4 straight into the info, so updateStatus sees
        // 4 rather than 3 as the old status.
        if (pendingResume) {
            pendingResume = false;
            downloadInfo.setStatus(4);
        }
        // Status 4 goes through updateStatus every time. It reaches the Handler only when the task
        // wants progress posts and the throttle passed; otherwise it takes the database helper
        // path.
        updateStatus(
                4,
                null,
                downloadInfo.isNeedPostProgress() && monitorsEnabled
        );
        return monitorsEnabled;
    }


    /**
     * Records the server's size, MIME type and name, persists them with failures printed, moves to
     * status 3 and derives the progress thresholds from the size.
     */
    public void onConnected(long serverSize, String format, String name) {

        downloadInfo.setTotalBytes(serverSize);
        downloadInfo.setMimeType(format);
        // The server name is adopted only when it is non-empty and the task has no name yet, so an
        // existing name is never overwritten.
        if (!(TextUtils.isEmpty(name) || !TextUtils.isEmpty(downloadInfo.getName()))) {
            downloadInfo.setName(name);
        }

        try {
            dbHelper.findInfoByKey(
                    downloadInfo.getId(),
                    serverSize,
                    format,
                    name
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        setStatusWithError(3, null);

        minBytesStep = downloadInfo.getMinByteIntervalForPostProgress(serverSize);
        minTimeInterval = downloadInfo.getMinProgressTimeMsInterval();

        // Arms the one-time status rewrite in handleProgressUpdate.
        pendingResume = true;
        DownloadRetryScheduler.getInstance().onNetworkUpgraded();
    }

    public void resumeDownload() throws DownloadException {
        // Both branches run the interceptors, set -3, then rewrite and remove the stored record.
        // Only when checkEnabled is the info inserted again afterwards. An interceptor exception
        // propagates before any status change.
        if (checkEnabled) {
            runInterceptors();
            DownloadLogger.info(TAG, decode("").intern());
            setStatusWithError(-3, null);
            dbHelper.getInfoByKey(downloadInfo.getId(),
                    downloadInfo.getTotalBytes());
            dbHelper.removeInfo(downloadInfo.getId());
            dbHelper.insertInfo(downloadInfo);
        } else {
            runInterceptors();
            DownloadLogger.info(TAG, decode("").intern());
            setStatusWithError(-3, null);
            dbHelper.getInfoByKey(downloadInfo.getId(),
                    downloadInfo.getTotalBytes());
            dbHelper.removeInfo(downloadInfo.getId());
        }
    }


    private void reloadTaskParams() {
        // A null request leaves every previously loaded value in place.
        if (taskParams != null) {
            downloadInfo = taskParams.getDownloadInfo();
            listeners = taskParams.getListenersByMode(DownloadMode.PRIMARY);
            notificationListeners = taskParams.getListenersByMode(DownloadMode.SECONDARY);
            backupListeners = taskParams.getListenersByMode(DownloadMode.TERTIARY);
            errorInterceptor = taskParams.getExtraProvider();
            statusListener = taskParams.getFileCheckListener();
        }
    }


    public void startDownload() {
        downloadInfo.setFirstSuccess(false);
        // The checks run in order, and the first hit ends the method with a
        // ContentChangedException carrying the reserve state. It is 1027 when a task that is not
        // chunk-downgraded has downloaded bytes differing from the total, 1026 when nothing was
        // downloaded, and 1044 when a non-downgraded task has no positive total.
        if (!downloadInfo.isChunkDowngraded() && downloadInfo.getDownloadedBytes() != downloadInfo.getTotalBytes()) {
            DownloadLogger.info(TAG, downloadInfo.getUrl());
            handleError(new ContentChangedException(1027,
                    decode("").intern() + downloadInfo.getReserveState()));
            return;
        }
        if (downloadInfo.getDownloadedBytes() <= 0L) {
            DownloadLogger.info(TAG, downloadInfo.getUrl());
            handleError(new ContentChangedException(1026,
                    decode("").intern() + downloadInfo.getReserveState()));
            return;
        }
        if (!downloadInfo.isChunkDowngraded() && downloadInfo.getTotalBytes() <= 0L) {
            DownloadLogger.info(TAG, downloadInfo.getUrl());
            handleError(new ContentChangedException(1044,
                    decode("").intern() + downloadInfo.getReserveState()));
            return;
        }
        DownloadLogger.info(TAG, downloadInfo.getName()
                + decode("").intern());
        // When a request exists, its file check listener is preferred over the cached field.
        FileCheckListener checkListener = this.statusListener;
        if (taskParams != null) {
            checkListener = taskParams.getFileCheckListener();
        }
        // Tasks that ignore data verification go through renameWithCallback with the check
        // listener; all others use renameDownloadedFile without one.
        if (downloadInfo.isIgnoreDataVerify()) {
            DownloadUtils2.renameWithCallback(
                    downloadInfo,
                    checkListener,
                    new TaskListener() {
                        @Override
                        public void handle(DownloadException exc) {
                            DownloadLogger.info(
                                    TAG,
                                    new StringBuilder()
                                            .append(decodeCheckError("").intern())
                                            .append(exc != null
                                                    ? exc.getErrorMessage()
                                                    : "")
                                            .toString()
                            );
                            // A null exception still reaches handleError; only the log message
                            // guards against null.
                            handleError(exc);
                        }

                        @Override
                        public void start() {
                            // Success continues with retryDownload, which re-runs the interceptors
                            // and resets the status to -3.
                            retryDownload();
                        }

                        private static String decodeCheckError(String input) {
                            // Transforms each character by its index modulo 4: the first three
                            // positions of each group are XORed with fixed constants and the
                            // fourth is bitwise inverted, keeping the low 16 bits.
                            StringBuilder output = new StringBuilder();
                            char[] chars = input.toCharArray();
                            for (int i = 0; i < chars.length; i++) {
                                switch (i % 4) {
                                    case 0:
                                        output.append((char) (chars[i] ^ 0x52503));
                                        break;
                                    case 1:
                                        output.append((char) (chars[i] ^ 0x59ef955a));
                                        break;
                                    case 2:
                                        output.append((char) (chars[i] ^ 0xe37d6e49));
                                        break;
                                    default:
                                        output.append((char) ~chars[i]);
                                        break;
                                }
                            }
                            return output.toString();
                        }
                    }
            );
        } else {
            DownloadUtils2.renameDownloadedFile(
                    downloadInfo,
                    new TaskListener() {
                        @Override
                        public void handle(DownloadException exc) {
                            DownloadLogger.info(
                                    TAG,
                                    new StringBuilder()
                                            .append(decodeRenameError("").intern())
                                            .append(exc != null
                                                    ? exc.getErrorMessage()
                                                    : "")
                                            .toString()
                            );
                            handleError(exc);
                        }

                        @Override
                        public void start() {
                            retryDownload();
                        }

                        private static String decodeRenameError(String input) {
                            // Uses the same per-index scheme as decodeCheckError, with different
                            // constants.
                            StringBuilder output = new StringBuilder();
                            char[] chars = input.toCharArray();
                            for (int i = 0; i < chars.length; i++) {
                                switch (i % 4) {
                                    case 0:
                                        output.append((char) (chars[i] ^ 0x15abb));
                                        break;
                                    case 1:
                                        output.append((char) (chars[i] ^ 0x32f6e34));
                                        break;
                                    case 2:
                                        output.append((char) (chars[i] ^ 0x672b6b3b));
                                        break;
                                    default:
                                        output.append((char) ~chars[i]);
                                        break;
                                }
                            }
                            return output.toString();
                        }
                    }
            );
        }
    }

    public void onRetry(DownloadChunk chunk, DownloadException error, boolean delayed) {
        // Resets first-success and the throttle byte count, persists through findFailedInfo, then
        // reports 10 for a delayed retry or 9 otherwise, with monitors on.
        downloadInfo.setFirstSuccess(false);
        bytesSinceUpdate.set(0L);
        dbHelper.findFailedInfo(downloadInfo.getId());

        updateStatus(delayed ? 10 : 9, error, true);


    }

    private void onError(DownloadException error) {

        // With a full database the byte write is skipped and only isPaused is called. Otherwise a
        // SQLiteException from the byte write falls back to isPaused, and failures there are
        // printed. A null error takes the second path.
        if (error != null && error.getCause() != null
                && error.getCause() instanceof SQLiteFullException) {
            try {
                dbHelper.isPaused(downloadInfo.getId());
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        } else {
            try {
                dbHelper.getInfoByIdAndTime(downloadInfo.getId(),
                        downloadInfo.getDownloadedBytes());
            } catch (SQLiteException e) {
                try {
                    dbHelper.isPaused(downloadInfo.getId());
                } catch (SQLiteException e1) {
                    e1.printStackTrace();
                }
            }

        }

        // The offline rewrite comes before recording, so both the stored failure and the status
        // change carry the rewritten error.
        error = this.wrapNetworkError(error);
        downloadInfo.setFailedException(error);

        int status = error instanceof UnsupportedConfigException ? -2 :
                -1;
        this.setStatusWithError(
                status,
                error
        );
        // The retry scheduler is told only when the task's setting under the key from decode is
        // positive.
        if (SettingsProvider.get(downloadInfo.getId()).getInt(
                decode("").intern(),
                0
        ) > 0) {
            DownloadRetryScheduler.getInstance().onTaskFailed(downloadInfo);
        }


    }

    private void retryDownload() {
        // Any throwable becomes code 1008 with the throwable's text appended and goes to
        // handleError. This includes one thrown while handling an interceptor failure.
        try {
            DownloadLogger.info(TAG, decode("").intern());
            try {
                runInterceptors();
            } catch (DownloadException interruption) {
                handleError(interruption);
                return;
            }

            // Clears success-by-cache before the reset to -3.
            downloadInfo.setSuccessByCache(false);

            setStatusWithError(-3, (DownloadException) null);
            dbHelper.getInfoByKey(downloadInfo.getId(), downloadInfo.getTotalBytes());
            dbHelper.removeInfo(downloadInfo.getId());

        } catch (Throwable t) {
            handleError(
                    new DownloadException(
                            1008,
                            DownloadUtils2.appendErrorMessage(t, decode("").intern())
                    )
            );
        }
    }

    public void updateUrl(String newUrl) throws DownloadException {
        DownloadLogger.info(TAG, decode("").intern() + newUrl
                + decode("").intern() + downloadInfo.getName());
        // With checkEnabled, the info is inserted only after the rename, the interceptors and the
        // -3 status all succeed. Otherwise it is inserted first, so the store is written even if
        // the rename or the interceptors then throw.
        if (checkEnabled) {
            DownloadUtils2.renameFileTo(downloadInfo, newUrl);
            runInterceptors();
            setStatusWithError(-3, null);
            dbHelper.insertInfo(downloadInfo);
        } else {
            dbHelper.insertInfo(downloadInfo);
            DownloadUtils2.renameFileTo(downloadInfo, newUrl);
            runInterceptors();
            setStatusWithError(-3, null);
        }
    }

    public void cancel() {
        // Writing -2 before updateStatus means the transition sees -2 as the old status, so the
        // defaults applied when leaving -3 or -1 are skipped.
        downloadInfo.setStatus(-2);

        try {
            dbHelper.getLatestInfo(downloadInfo.getId(),
                    downloadInfo.getDownloadedBytes());
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        setStatusWithError(-2, null);

    }

    private void handleStopped(DownloadException e, boolean withSuspend) {
        // Persists through findFailedInfo, then reports 7 when withSuspend is true and 5
        // otherwise.
        dbHelper.findFailedInfo(downloadInfo.getId());
        setStatusWithError(
                withSuspend ?
                        7 :
                        5,
                e
        );
    }

    public void delete() {
        // Like cancel, -7 is written first, so updateStatus sees -7 as the old status.
        downloadInfo.setStatus(-7);

        try {
            dbHelper.findCachedInfo(downloadInfo.getId());
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        setStatusWithError(-7, null);

    }

    public void onFinished() {
        // A pending retry only advances the retry statuses and leaves the task unfinished.
        if (downloadInfo.hasPendingRetry()) {
            downloadInfo.advanceRetryStatuses();
            return;
        }

        dbHelper.findLatestInfo(downloadInfo.getId());
        // A missing save file is reported as 6 first, then 2 is reported in every case.
        if (downloadInfo.isSaveFileMissing()) {
            setStatusWithError(6, null);
        }

        setStatusWithError(2, null);

    }

    public void onStopWithError(DownloadException cause, boolean isAbnormal) {

        downloadInfo.setFirstSuccess(false);
        bytesSinceUpdate.set(0L);
        // isAbnormal selects status 7 over 5 in handleStopped.
        this.handleStopped(cause, isAbnormal);
    }

    public void start() {
        if (downloadInfo.hasPendingRetry()) {
            return;
        }

        // Status 1 is set in memory at once. Persistence and notification of 1 happen later on the
        // default executor, and never happen when no executor exists.
        downloadInfo.setStatus(1);
        runInBackground();
    }

    public boolean addProgress(long increment) {
        // Bytes are counted on both the throttle counter and the info. uptimeMillis is monotonic,
        // so wall-clock changes do not affect the throttle.
        bytesSinceUpdate.addAndGet(increment);
        downloadInfo.addDownloadedBytes(increment);

        long currentTime = SystemClock.uptimeMillis();
        boolean monitorsEnabled = shouldUpdateProgress(currentTime);
        return handleProgressUpdate(currentTime, monitorsEnabled);
    }

    private void setStatusWithError(int status, DownloadException e) {

        // Every internal transition goes through here with monitors on; only progress updates can
        // turn them off.
        updateStatus(status, e, true);
    }

    public void stop() {
        // -4 reaches the tertiary listeners only, as updateStatus returns right after dispatching
        // it.
        setStatusWithError(-4, null);
    }

    private void runInBackground() {
        Executor executor = DownloadManager.getDefaultExecutor();
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs off the caller's thread: persists through findCompletedInfo, then
                    // reports status 1.
                    dbHelper.findCompletedInfo(downloadInfo.getId());
                    setStatusWithError(1, null);
                }

                private static String decodeTaskText(String input) {
                    StringBuilder output = new StringBuilder();
                    char[] chars = input.toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        switch (i % 4) {
                            case 0:
                                output.append((char) (chars[i] ^ 0x4eb4c));
                                break;
                            case 1:
                                output.append((char) (chars[i] ^ 0x59df3fd8));
                                break;
                            case 2:
                                output.append((char) (chars[i] ^ 0xae347c1d));
                                break;
                            default:
                                output.append((char) ~chars[i]);
                                break;
                        }
                    }
                    return output.toString();
                }
            });
        }
    }

    public void handleError(DownloadException e) {
        // Clears first-success before onError. Failures from the rename callbacks and from
        // retryDownload all arrive here.
        downloadInfo.setFirstSuccess(false);
        this.onError(e);
    }

    // XOR-based decoder for obfuscated string constants
    private static String decode(String input) {
        // Same per-index transform as decodeCheckError, with this class's own constants: XOR at
        // three positions of every four, and inversion at the fourth.
        StringBuilder output = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    output.append((char) (chars[i] ^ 0x49b50));
                    break;
                case 1:
                    output.append((char) (chars[i] ^ 0x59c2b209));
                    break;
                case 2:
                    output.append((char) (chars[i] ^ 0x46465626));
                    break;
                default:
                    output.append((char) (~chars[i]));
                    break;
            }
        }
        return output.toString();
    }
}
