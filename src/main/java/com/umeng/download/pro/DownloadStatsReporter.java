/*
 * Follows each download session from download start through install, and sends statistics events
 * about it. onTaskStart moves a session from sequence 1 to 2, stores its package name, and starts
 * install polling, file-hash caching and install prompts. onAppInstalled matches an installed
 * package to its session and sends the completion event at most once, guarded by the session's
 * atomic sent flag. Foreground and background callbacks schedule a throttled ReportTask, which
 * reloads RecordCache and prunes sessions in cleanupTasks. scheduleDelayedCheck queues a
 * DelayedCheckTask, which reports a 2000-series code and may then queue checkInstallStatus. The
 * singleton shares lastScheduleTime and pendingCheck across these paths.
 */
package com.umeng.download.pro;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that the constructor registers as the install-result listener and as a foreground
 * listener, so all callbacks reach the same instance and its shared fields.
 */
public class DownloadStatsReporter implements com.ss.android.socialbase.appdownloader.UnknownSourceInstaller.InstallResultListener, ResultListener, ForegroundTracker.ForegroundListener {

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile DownloadStatsReporter INSTANCE;
    /**
     * Wall-clock time in ms of the last ReportTask scheduled by onResult(int). Zero means nothing
     * has been scheduled yet, which selects the longer first delay.
     */
    private long lastScheduleTime;

    @Override
    public void onResult(int code) {
        long now = System.currentTimeMillis();
        // Throttle: calls within 120000 ms of the last scheduled run are dropped. If a run was
        // scheduled at t, a call at t+60 s is ignored and a call at t+130 s schedules a new run.
        if (now - lastScheduleTime < 120000L) {
            return;
        }
        // The first run in the process waits 8000 ms and later runs wait 2000 ms. The
        // lastScheduleTime > 0 test tells the two cases apart.
        ExecutorManager.getInstance().scheduleDelayed(new ReportTask(code), lastScheduleTime > 0L ? 2000L : 8000L);
        lastScheduleTime = now;
    }

    private class ReportTask implements Runnable {

        /**
         * Code passed to onResult: 5 from onForeground, 6 from onBackground. cleanupTasks passes
         * it on as the event code for sessions it finds installed.
         */
        private final int mode;

        public ReportTask(int i) {
            this.mode = i;
        }

        @Override
        public void run() {
            try {
                // Reloads persisted sessions before reading the map, so sessions saved by other
                // paths since the last load are evaluated too.
                RecordCache.getInstance().loadFromStore();
                ConcurrentHashMap<Long, SessionInfo2> map = RecordCache.getInstance().getMessages();
                if (map != null && !map.isEmpty()) {
                    // Passes the live map. cleanupTasks only collects ids while iterating and
                    // removes them in one batch afterwards.
                    DownloadStatsReporter.this.cleanupTasks(map, mode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one stats event for the session found for this download. With no session, it only
     * reports the current stack and sends nothing. Sizes are converted from bytes to MB by
     * dividing by 1048576.
     */
    public void reportTaskStats(DownloadInfo info, long totalSize, long downloadedSize, long installStartTime, long installEndTime, long completeEventTime, boolean autoInstalled) {
        SessionInfo2 session = RecordCache.getInstance().findMessageFor(info);
        if (session == null) {
            PackageUtils.reportCurrentStack();
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.putOpt(decodeString39("").intern(), (double) totalSize / 1048576.0);
            // Difference of the two sizes in MB. For example, 3145728 downloaded and 2097152 total
            // gives 1.0, and a smaller downloaded size gives a negative value.
            object.putOpt(decodeString39("").intern(), (double) (downloadedSize - totalSize) / 1048576.0);
            object.putOpt(decodeString39("").intern(), installEndTime);
            object.putOpt(decodeString39("").intern(), autoInstalled ? 1 : 0);
            object.putOpt(decodeString39("").intern(), installStartTime);
            object.putOpt(decodeString39("").intern(), completeEventTime);
            // Adds download fields to the same object before it is sent, so everything travels in
            // one event.
            DownloadEventReporter.getInstance().appendDownloadInfo(info, object);
            DownloadEventReporter.getInstance().reportTaggedSessionEventWithExtra(decodeString39("").intern(), decodeString39("").intern(), object, session);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the package name from the archive at savePath/name. If that name differs from the task
     * tag, it reports both in a mismatch event and returns the archive's name. In every other
     * case, including a missing file, an unparsable archive or an empty name, it returns the task
     * tag.
     */
    public static String resolvePackageName(DownloadInfo task, SessionInfo2 session) {
        PackageInfo packageInfo;
        File rawFile = new File(task.getSavePath(), task.getName());
        String packageName = null;
        if (rawFile.exists()) {
            try {
                PackageManager pm = AdConfig.getContext().getPackageManager();
                // A null PackageInfo or an exception leaves packageName null, which falls through
                // to the task tag.
                packageInfo = pm.getPackageArchiveInfo(rawFile.getAbsolutePath(), com.ss.android.socialbase.appdownloader.InstallHelper.getInstallFlags());
                if (packageInfo != null) {
                    packageName = packageInfo.packageName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(packageName) && !packageName.equals(task.getTaskTag())) {
            JSONObject object = new JSONObject();
            try {
                object.put(decodeString39("").intern(), packageName);
                object.put(decodeString39("").intern(), task.getTaskTag());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DownloadEventReporter.getInstance().reportTaggedSessionEventWithExtra(decodeString39("").intern(), decodeString39("").intern(), object, session);
            return packageName;
        }
        return task.getTaskTag();
    }

    /**
     * Returns -1, 0 or 1, and cleanupTasks only considers removal when the result is at most 0. It
     * returns 1 while the session is inside its wait window or still downloading. It returns 0
     * once the session's stats event has been sent. It returns -1 when the setting is at most 0,
     * the download record is gone, or the status is -3 or -4.
     */
    private int evaluateTaskState(SessionInfo2 sessionInfo) {
        double pendingMinutes = SettingsProvider.get(sessionInfo.getSourceType()).getDouble(decodeString39("").intern(), 48.0);
        if (pendingMinutes <= 0.0d) {
            return -1;
        }
        // The setting is multiplied by 3,600,000, so the default 48.0 gives a window of
        // 172,800,000 ms after the launch time set in onTaskStart.
        if (System.currentTimeMillis() - sessionInfo.getLaunchTime() < pendingMinutes * 60.0d * 60.0d * 1000.0d) {
            return 1;
        }
        // Already reported, so it returns 0 without querying the download manager.
        if (sessionInfo.saved.get()) {
            return 0;
        }
        DownloadInfo info = com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(AdConfig.getContext()).getTaskInfo(sessionInfo.getSourceType());
        if (info == null) {
            return -1;
        }
        int status = info.getRealStatus();
        if (status == -3 || status == -4) {
            return -1;
        }
        if (StatusChecker.isDownloading(status)) {
            return 1;
        }
        // compareAndSet lets only one caller send this event per session, even when calls overlap.
        // A caller that loses the race, or one whose reporting throws, falls through and returns
        // 1.
        if (sessionInfo.saved.compareAndSet(false, true)) {
            try {
                JSONObject object = new JSONObject();
                fillTaskInfo(object, info, true);
                object.putOpt(decodeString39("").intern(), status);
                object.putOpt(decodeString39("").intern(), sessionInfo.getSendCount());
                object.putOpt(decodeString39("").intern(), sessionInfo.getDeviceToken());
                object.put(decodeString39("").intern(), sessionInfo.getPageCount());
                // Progress ratio, skipped when the total is 0 to avoid dividing by zero. For
                // example, 5 of 20 bytes gives 0.25.
                if (info.getTotalBytes() > 0) {
                    object.put(decodeString39("").intern(), ((double) info.getDownloadedBytes()) / info.getTotalBytes());
                }
                // Booleans are sent as 1 for true and 2 for false here and in the other events
                // built in this class.
                object.put(decodeString39("").intern(), sessionInfo.isCrashed() ? 1 : 2);
                DownloadEventReporter.getInstance().reportTaggedSessionEventWithExtra(sessionInfo.getProvider(), decodeString39("").intern(), object, sessionInfo);
                // Persists the session so the saved flag still holds after RecordCache reloads
                // from the store.
                PreferenceStore.getInstance().saveMessage(sessionInfo);
                return 0;
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return 1;
    }

    /**
     * Adds download fields to the given object and returns that same object. It does nothing when
     * the object or task is null, or when the per-download setting is 0; the default 1 means
     * enabled. The outer try stops filling at the first failure, while the inner try keeps the
     * fields already added.
     */
    public static JSONObject fillTaskInfo(JSONObject object, DownloadInfo task, boolean z) {
        if (object == null || task == null) {
            return object;
        }
        if (SettingsProvider.get(task.getId()).getInt(decodeString39("").intern(), 1) == 0) {
            return object;
        }
        try {
            object.put(decodeString39("").intern(), task.getId());
            object.put(decodeString39("").intern(), task.getName());
            object.put(decodeString39("").intern(), task.getUrl());
            object.put(decodeString39("").intern(), task.getDownloadedBytes());
            object.put(decodeString39("").intern(), task.getTotalBytes());
            object.put(decodeString39("").intern(), task.getTempName());
            NetworkQuality networkType = NetworkManager.getInstance().getCurrentType();
            object.put(decodeString39("").intern(), networkType.name());
            object.put(decodeString39("").intern(), task.isResumable() ? 1 : 0);
            object.put(decodeString39("").intern(), task.isSuccessByCache() ? 1 : 0);
            object.put(decodeString39("").intern(), task.isBackUpUrlUsed() ? 1 : 0);
            object.put(decodeString39("").intern(), task.getChunkCount());
            object.put(decodeString39("").intern(), task.getRetryCount());
            object.put(decodeString39("").intern(), task.getCurRetryTime());
            object.put(decodeString39("").intern(), task.isNeedRetryDelay() ? 1 : 0);
            object.put(decodeString39("").intern(), task.isChunkDowngraded() ? 1 : 0);
            object.put(decodeString39("").intern(), task.getUrl() != null ? task.getUrl() : "");
            object.put(decodeString39("").intern(), task.isForce() ? 1 : 0);
            object.put(decodeString39("").intern(), task.getTotalBytes());
            object.put(decodeString39("").intern(), task.getDownloadedBytes());
            object.put(decodeString39("").intern(), task.getRealDownloadTime());
            object.put(decodeString39("").intern(), task.getDownloadTime());
            object.put(decodeString39("").intern(), task.getDownloadPrepareTime());
            object.put(decodeString39("").intern(), task.getAllConnectTime());
            // Sum of real download, prepare and connect times in ms.
            object.put(decodeString39("").intern(), task.getRealDownloadTime() + task.getDownloadPrepareTime() + task.getAllConnectTime());
            object.put(decodeString39("").intern(), task.isChunkDowngraded() ? 1 : 0);
            object.put(decodeString39("").intern(), task.isHttpsToHttpRetryUsed() ? 1 : 0);
            object.put(decodeString39("").intern(), task.getPreconnectLevel());
            int storedInt = task.getTotalRetryCount();
            object.put(decodeString39("").intern(), storedInt);
            object.put(decodeString39("").intern(), task.getMd5());
            object.put(decodeString39("").intern(), task.getExpectedSize());
            object.put(decodeString39("").intern(), task.getAntiHijackErrorCode());
            object.put(decodeString39("").intern(), task.isIgnoreDataVerify() ? 1 : 0);
            try {
                // Speed in MB per second. For example, 10485760 bytes over 4000 ms gives 10 MB / 4
                // s = 2.5. It is written only when both values are positive, so a zero time never
                // divides.
                double mb = (double) task.getDownloadedBytes() / 1048576.0;
                long ms = task.getRealDownloadTime();
                double secs = (double) ms / 1000.0d;
                if (mb > 0.0d && secs > 0.0d)  {
                    double speed = mb / secs;
                    try {
                        // A failed put is ignored, and the speed is still logged.
                        object.put(decodeString39("").intern(), speed);
                    } catch (Exception e) {
                    }
                    DownloadLogger.debug(LOG_TAG, (decodeString39("").intern() + speed) + decodeString39("").intern());
                }
                try {
                    // Has its own try, so a failing lookup does not skip the fields after it.
                    int started = com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(AdConfig.getContext()).isStarted(task.getId()) ? 1 : 0;
                    object.put(decodeString39("").intern(), started);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Backup URL count and current index are written only when a backup list exists.
                if (task.getBackUpUrls() != null) {
                    object.put(decodeString39("").intern(), task.getBackUpUrls().size());
                    object.put(decodeString39("").intern(), task.getCurBackUpUrlIndex());
                }
                int count = CallbackRegistry.getInstance().getCount(task.getUrl());
                object.put(decodeString39("").intern(), count);
                object.put(decodeString39("").intern(), task.getMimeType());
                // 1 when the network is connected, 2 when it is not.
                int online = DownloadUtils2.isNetworkConnected(AdConfig.getContext()) ? 1 : 2;
                object.put(decodeString39("").intern(), online);
                object.put(decodeString39("").intern(), task.getRetryCount());
                // Storage fields go through fillStorageInfo, which applies the same null and
                // setting checks.
                fillStorageInfo(object, task);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        } catch (Throwable th2) {
            th2.printStackTrace();
        }
        return object;
    }

    /**
     * Sends the completion event for a session whose task PackageUtils reports as ready. The sent
     * flag's compareAndSet makes this happen at most once per session, and the session is saved
     * afterwards so the flag is kept.
     */
    public void onTaskFinished(String packageName, SessionInfo2 session) {
        if (session == null) {
            return;
        }
        if (!PackageUtils.isTaskReady(session)) {
            return;
        }
        if (session.sent.compareAndSet(false, true)) {
            // A retry count of exactly 4 gives event code 4; any other count gives 3.
            int eventCode = session.getRetryCount() != 4 ? 3 : 4;
            JSONObject object = buildEventJson(session, packageName, eventCode);
            DownloadEventReporter.getInstance().reportTaggedSessionEventWithExtra(session.getProvider(), decodeString39("").intern(), object, session);
            PreferenceStore.getInstance().saveMessage(session);
        }
    }

    /**
     * Chooses a result code in a fixed order. First, if both version codes are positive and
     * differ, it returns 3011 when the installed version is higher and 3010 when it is lower;
     * stored 10 and installed 12 gives 3011. Otherwise, when the setting is 1 (the default), it
     * compares file hashes: checkFile 0 gives 3000 and 1 gives 3002. Every other case returns
     * 3001.
     */
    private int computeResultCode(SessionInfo2 session, DownloadInfo info, String taskTag, JSONObject object) {
        int storedVersion = com.ss.android.socialbase.appdownloader.InstallHelper.getApkVersionCode(AdConfig.getContext(), info);
        int livePackageVersion = PackageUtils.getVersionCode(AdConfig.getContext(), taskTag);
        if (storedVersion > 0 && livePackageVersion > 0 && storedVersion != livePackageVersion) {
            return livePackageVersion > storedVersion ? 3011 : 3010;
        }
        if (SettingsProvider.get(session.getSourceType()).getInt(decodeString39("").intern(), 1) == 1) {
            // Reads the hash cached under the session start time as a string, the same key form
            // that saveTaskCache writes.
            String cachedHash = AdConfig.getContext().getSharedPreferences(decodeString39("").intern(), 0).getString(String.valueOf(session.getStartTime()), null);
            // Computes the hash from the downloaded file only when nothing is cached and the
            // download record exists. Otherwise the cached value is passed as it is.
            int comparison = ProxyHook.checkFile(TextUtils.isEmpty(cachedHash) && info != null ? ProxyHook.getFileHash(info.getTargetFilePath()) : cachedHash, ProxyHook.getApkPath(taskTag));
            try {
                // The comparison value is recorded in the event even when the method goes on to
                // return 3001.
                object.put(decodeString39("").intern(), comparison);
            } catch (Throwable th) {
            }
            if (comparison == 0) {
                return 3000;
            } else if (comparison == 1) {
                return 3002;
            }
        }
        return 3001;
    }

    /**
     * Adds storage fields in MB: bytes reported for external storage and the download's total
     * bytes. It also adds their ratio. The null and setting checks match those in fillTaskInfo.
     */
    public static JSONObject fillStorageInfo(JSONObject object, DownloadInfo task) {
        double downloadedMB;
        if (object == null || task == null) {
            return object;
        }
        if (SettingsProvider.get(task.getId()).getInt(decodeString39("").intern(), 1) == 0) {
            return object;
        }
        try {
            long freeBytes = PackageUtils.getFileSize(Environment.getExternalStorageDirectory());
            object.put(decodeString39("").intern(), (double) freeBytes / 1048576.0);
            long targetBytes = task.getTotalBytes();
            // Despite the variable name, this holds the task's total bytes in MB.
            downloadedMB = (double) targetBytes / 1048576.0;
            object.put(decodeString39("").intern(), downloadedMB);
            if (freeBytes > 0 && targetBytes > 0) {
                // Ratio written only when both values are positive. For example, 1073741824 bytes
                // against a 268435456-byte download gives 4.0.
                double percent = (double) freeBytes / (double) targetBytes;
                object.put(decodeString39("").intern(), percent);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return object;
    }
    /**
     * Builds and sends the event marking the move of a session to sequence 2. It reads the
     * session's extra data, clears it and saves the session before reporting, so each stored extra
     * value is sent in one event only. Fields from the session that RecordCache finds for the
     * download come from that live record, while the event is sent with the session passed in.
     */
    private static void reportTaskEnd(SessionInfo2 sessionInfo) {
        if (sessionInfo == null) {
            return;
        }
        // Null or empty extra data is sent as an empty string.
        String lastApp = TextUtils.isEmpty(sessionInfo.getExtraData()) ? "" : sessionInfo.getExtraData();
        DownloadInfo task = com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(AdConfig.getContext()).getTaskInfo(sessionInfo.getSourceType());
        sessionInfo.setExtraData("");
        PreferenceStore.getInstance().saveMessage(sessionInfo);
        JSONObject object = fillTaskInfo(new JSONObject(), task, false);
        try {
            object.putOpt(decodeString39("").intern(), lastApp);
            object.putOpt(decodeString39("").intern(), task.isPausedStatus() ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SessionInfo2 liveSession = RecordCache.getInstance().findMessageFor(task);
        JsonFiller.fillDownloadInfo(object, task.getId());
        try {
            object.put(decodeString39("").intern(), liveSession.getPageCount());
            object.put(decodeString39("").intern(), InstallPermissionDialog.hasNotificationPermission() ? 1 : 2);
            long lastExpectedSize = task.getExpectedSize();
            // Expected size minus total bytes, written only when both are positive. An expected
            // size of 100 and a total of 80 gives 20, and the value can be negative.
            if (lastExpectedSize > 0 && task.getTotalBytes() > 0) {
                long remaining = lastExpectedSize - task.getTotalBytes();
                object.put(decodeString39("").intern(), remaining);
            }
            object.put(decodeString39("").intern(), task.getSubStatus());
            object.put(decodeString39("").intern(), liveSession.saved.get() ? 1 : 2);
            object.put(decodeString39("").intern(), liveSession.isCrashed() ? 1 : 2);
            JsonFiller.fillTaskInfo(liveSession, object);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        DownloadEventReporter.getInstance().reportSessionExtraEvent(object, sessionInfo);
    }
    /**
     * Polls for installation in the background. The session is marked dirty for the whole wait so
     * that cleanupTasks skips it, and the finally block clears the mark even if polling throws.
     */
    private class InstallCheckTask implements Runnable {

        private final SessionInfo2 task;

        public InstallCheckTask(SessionInfo2 session) {
            this.task = session;
        }

        @Override
        public void run() {
            try {
                task.setDirty(true);
                waitAndCheck(task);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                task.setDirty(false);
            }
        }
    }

    /**
     * One delayed space and install check. scheduleDelayedCheck creates it with the session start
     * time as taskId, the download id as retryType, the scheduling time as startTime, and the
     * caller's state code.
     */
    private static class DelayedCheckTask implements Runnable {

        /**
         * Set by markCheckedTime when cancelPendingCheck runs, and zero until then. computeCode
         * compares it with startTime.
         */
        private long checkedTime;
        private int retryType;
        private long startTime;
        /**
         * Starts as the caller's code and is overwritten with the computeCode result inside
         * tryExecute.
         */
        private int state;
        private long taskId;

        private DelayedCheckTask(long id, int type, long start, int state) {
            this.taskId = id;
            this.retryType = type;
            this.startTime = start;
            this.state = state;
        }

        @Override
        public void run() {
            try {
                // Only a check that was actually reported queues the later checkInstallStatus
                // call, through scheduleRetryCheck.
                if (tryExecute()) {
                    DownloadStatsReporter.getInstance().scheduleRetryCheck(taskId, retryType);
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        /**
         * Returns true only after the event is sent. It returns false when the session is gone,
         * already ready or already sent, or when the download record is missing.
         */
        boolean tryExecute() {
            SessionInfo2 session = RecordCache.getInstance().getMessage(taskId);
            if (session == null || PackageUtils.isTaskReady(session) || session.sent.get()) {
                return false;
            }
            DownloadInfo task = com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(AdConfig.getContext()).getTaskInfo(session.getSourceType());
            if (task != null) {
                // pauseTime holds the data directory bytes that scheduleDelayedCheck stored when
                // it scheduled this task.
                long pauseTime = session.getPauseTime();
                long totalBytes = PackageUtils.getTotalSpace(Environment.getDataDirectory());
                // Reserve is the smaller of 500 MiB and a tenth of total space. With 64 GiB total
                // this is 524288000; with 2 GiB total it is 214748364.
                long reserve = Math.min(524288000L, totalBytes / 10);
                // Space counts as enough when the stored bytes are at least reserve + 2.5 × file
                // size. A 500 MiB reserve and a 100 MiB file need 750 MiB.
                long fileSize = task.getTotalBytes();
                // unknown sizes count as enough space
                boolean enoughSpace = pauseTime <= -1 || fileSize <= -1 || pauseTime >= ((double) reserve) + ((double) fileSize) * 2.5d;
                boolean canInstall = com.ss.android.socialbase.appdownloader.UnknownSourceInstaller.canInstallUnknownSources(AdConfig.getContext());
                JSONObject params = new JSONObject();
                // Replaces state with the computed code, which is then the first field of the
                // event.
                state = computeCode(enoughSpace, session, task, canInstall, params);
                try {
                    params.putOpt(decodeString("").intern(), state);
                    // Sizes are sent in whole MB by integer division, so 1572864 bytes becomes 1.
                    params.putOpt(decodeString("").intern(), pauseTime / 1048576);
                    params.putOpt(decodeString("").intern(), totalBytes / 1048576);
                    if (fileSize > 0) {
                        params.putOpt(decodeString("").intern(), fileSize / 1048576);
                    }
                    params.putOpt(decodeString("").intern(), enoughSpace ? 1 : 2);
                    if (pauseTime > 0 && fileSize > 0) {
                        // Ratio of stored bytes to file size, written only when both are positive.
                        params.put(decodeString("").intern(), ((double) pauseTime) / ((double) fileSize));
                    }
                    params.putOpt(decodeString("").intern(), canInstall ? 1 : 2);
                    params.put(decodeString("").intern(), session.isCrashed() ? 1 : 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DownloadEventReporter.getInstance().reportDefaultTagEvent(decodeString("").intern(), params, session);
                return true;
            }
            return false;
        }

        /**
         * Tests run in this order. When the setting is 1, an extra status that is not completed
         * gives 2005. Any state other than 2000 is returned unchanged. A signature mismatch with
         * the installed package gives 2006. Lack of space gives 2002. If cancelPendingCheck ran
         * after scheduling, the result is 2003 when unknown-source installs are blocked and 2004
         * when they are allowed. Otherwise it returns 2000.
         */
        private int computeCode(boolean enoughSpace, SessionInfo2 session, DownloadInfo task, boolean canInstall, JSONObject params) {
            SettingsProvider provider = SettingsProvider.get(task.getId());
            if (provider.getInt(decodeString("").intern(), 1) == 1) {
                int checkResult = task.getExtraStatus();
                try {
                    params.put(decodeString("").intern(), checkResult);
                } catch (Throwable th) {
                }
                if (!DownloadUtils2.isCompletedState(checkResult)) {
                    return 2005;
                }
            }
            if (state != 2000) {
                return state;
            }
            // getAppVersion holds the package name that onTaskStart stored with setAppVersion.
            if (provider.getInt(decodeString("").intern(), 1) == 1 && PackageUtils.isPackageInstalled(AdConfig.getContext(), session.getAppVersion())) {
                Signature[] installedSignatures = PackageUtils.getInstalledSignatures(AdConfig.getContext(), session.getAppVersion());
                Signature[] archiveSignatures = PackageUtils.getArchiveSignatures(AdConfig.getContext(), task.getTargetFilePath());
                if (!PackageUtils.signaturesEqual(archiveSignatures, installedSignatures)) {
                    return 2006;
                }
            }
            if (!enoughSpace) {
                return 2002;
            }
            // True only when markCheckedTime ran after this task was scheduled. The event then
            // records the elapsed ms and whether lastEventTime moved past startTime.
            if (this.checkedTime > startTime) {
                try {
                    params.put(decodeString("").intern(), this.checkedTime - startTime);
                    params.put(decodeString("").intern(), session.getLastEventTime() <= startTime ? 0 : 1);
                } catch (Throwable th) {
                }
                if (!canInstall) {
                    return 2003;
                }
                return 2004;
            }
            return 2000;
        }

        private void markCheckedTime() {
            checkedTime = System.currentTimeMillis();
        }

        // Decodes an obfuscated string literal.
        private static String decodeString(String str) {
            StringBuilder decoded = new StringBuilder();
            char[] cs = str.toCharArray();
            // Each char is XORed with one of three constants chosen by its index mod 4, and every
            // fourth char is bitwise complemented. The cast to char keeps only the low 16 bits of
            // each result.
            for (int i = 0; i < cs.length; i++) {
                switch (i % 4) {
                    case 0:
                        decoded.append((char) (cs[i] ^ 0x45608));
                        break;
                    case 1:
                        decoded.append((char) (cs[i] ^ 0x587fd545));
                        break;
                    case 2:
                        decoded.append((char) (cs[i] ^ 0xb8f43023));
                        break;
                    default:
                        decoded.append((char) ~cs[i]);
                        break;
                }
            }
            return decoded.toString();
        }
    }

    /**
     * Returns the first non-null download whose tag equals the name, or whose target file
     * PackageUtils matches against the name. It returns null for a null or empty list, an empty
     * name, or no match.
     */
    private static DownloadInfo findTaskByName(List<DownloadInfo> tasks, String name) {
        if (tasks == null || tasks.isEmpty() || TextUtils.isEmpty(name)) {
            return null;
        }
        for (DownloadInfo task : tasks) {
            if (task != null) {
                if (name.equals(task.getTaskTag())) {
                    return task;
                }
                String filePath = task.getTargetFilePath();
                if (PackageUtils.isSameVersionArchive(AdConfig.getContext(), filePath, name)) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * Builds the install-result event for a session under event code d. It adds the install
     * reminder count, the ms since the last event, and app fields parsed from the download's temp
     * cache. It then adds the result code from computeResultCode and a summary value derived from
     * it. Any failure returns the fields built so far.
     */
    private JSONObject buildEventJson(SessionInfo2 session, String taskTag, int d) {
        JSONObject json = new JSONObject();
        try {
            DownloadInfo task = com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(AdConfig.getContext()).getTaskInfo(session.getSourceType());
            json.putOpt(decodeString39("").intern(), d);
            JsonFiller.fillDownloadInfo(json, session.getSourceType());
            JsonFiller.fillTaskInfo(session, json);
            json.put(decodeString39("").intern(), session.isCrashed() ? 1 : 2);
            if (task != null) {
                try {
                    json.put(decodeString39("").intern(), task.getInstallRemindCount());
                    if (session.getLastEventTime() > 0) {
                        // Elapsed time is written only when a last event time has been recorded.
                        json.put(decodeString39("").intern(), System.currentTimeMillis() - session.getLastEventTime());
                    }
                } catch (Throwable th) {
                }
                String targetUrl = task.getTempCacheData().getString(decodeString39("").intern());
                if (!TextUtils.isEmpty(targetUrl)) {
                    com.ss.android.socialbase.appdownloader.AppDownloadInfo appInfo = com.ss.android.socialbase.appdownloader.AppDownloadInfo.fromJson(targetUrl);
                    if (appInfo != null) {
                        appInfo.writeToJson(json);
                    }
                }
            }
            int resultCode = computeResultCode(session, task, taskTag, json);
            json.put(decodeString39("").intern(), resultCode);
            // Summary value: 3000 maps to 2, 3001 maps to 0, and every other code maps to 1. For
            // example, 3011 gives 1.
            if (resultCode == 3000) {
                json.put(decodeString39("").intern(), 2);
            } else if (resultCode == 3001) {
                json.put(decodeString39("").intern(), 0);
            } else {
                json.put(decodeString39("").intern(), 1);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return json;
    }

    /**
     * Decides for each session whether to drop it. A sent session is dropped once its lifetime has
     * passed. A sequence-1 session is dropped only if evaluateTaskState returns at most 0 and its
     * lifetime has passed. A sequence-2 session is reported and dropped once ready, or dropped
     * when it expires or has no package name. Any other sequence is dropped at once. Removal
     * happens in one batch, keyed by start time.
     */
    private void cleanupTasks(ConcurrentHashMap<Long, SessionInfo2> records, int flag) {
        List<Long> toRemove = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (SessionInfo2 s : records.values()) {
            if (s.sent.get()) {
                // Lifetime in int arithmetic: the default 168 gives 604,800,000 ms, and settings
                // above 596 wrap around before widening to long.
                long lifetimeMs = SettingsProvider.get(s.getSourceType()).getInt(decodeString39("").intern(), 168) * 60 * 60 * 1000;
                if (now - s.getLaunchTime() >= lifetimeMs) {
                    toRemove.add(s.getStartTime());
                }
            } else if (s.getSequence() != 1) {
                if (s.getSequence() != 2) {
                    toRemove.add(s.getStartTime());
                } else {
                    // Skips sessions that InstallCheckTask is still polling, so they are neither
                    // reported nor removed during the wait.
                    if (s.isDirty()) {
                        continue;
                    }
                    if (PackageUtils.isTaskReady(s)) {
                        // mode 4 carries over to the sessions that follow
                        if (s.getRetryCount() == 4) {
                            flag = s.getRetryCount();
                        }
                        // The event code is the ReportTask mode (5 or 6), or 4 once a session with
                        // retry count 4 has been seen in this pass.
                        JSONObject event = buildEventJson(s, s.getAppVersion(), flag);
                        DownloadEventReporter.getInstance().reportInstallGuideEvent(event, s);
                        toRemove.add(s.getStartTime());
                        CallbackRegistry.deleteFileForTask(s);
                    } else {
                        long lifetimeMs = SettingsProvider.get(s.getSourceType()).getInt(decodeString39("").intern(), 168) * 60 * 60 * 1000;
                        if (now - s.getLaunchTime() >= lifetimeMs) {
                            toRemove.add(s.getStartTime());
                        } else if (TextUtils.isEmpty(s.getAppVersion())) {
                            // A sequence-2 session without a package name can never be matched to
                            // an install, so it is dropped.
                            toRemove.add(s.getStartTime());
                        }
                    }
                }
            } else if (evaluateTaskState(s) <= 0) {
                long lifetimeMs = SettingsProvider.get(s.getSourceType()).getInt(decodeString39("").intern(), 168) * 60 * 60 * 1000;
                if (now - s.getLaunchTime() >= lifetimeMs) {
                    toRemove.add(s.getStartTime());
                }
            }
        }
        RecordCache.getInstance().removeByIds(toRemove);
    }

    /**
     * Sends an event carrying the app fields plus download id, name and URL. Nothing is sent when
     * RecordCache holds no session for the download.
     */
    private void reportAppInfo(DownloadInfo task, com.ss.android.socialbase.appdownloader.AppDownloadInfo appInfo) {
        SessionInfo2 session = RecordCache.getInstance().findMessageFor(task);
        if (session == null) {
            return;
        }
        JSONObject json = new JSONObject();
        appInfo.writeToJson(json);
        try {
            json.put(decodeString39("").intern(), task.getId());
            json.put(decodeString39("").intern(), task.getName());
            json.put(decodeString39("").intern(), task.getUrl());
        } catch (Throwable th) {
            th.printStackTrace();
        }
        JsonFiller.fillDownloadInfo(json, task.getId());
        DownloadEventReporter.getInstance().reportTaggedSessionEventWithExtra(decodeString39("").intern(), decodeString39("").intern(), json, session);
    }

    /**
     * Handles a package install. It must run off the main thread and is synchronized, so
     * overlapping installs run one at a time. An unknown package is only remembered in
     * InstalledAppMatcher. For a known, unsent session it sends the completion event, then cleans
     * up pending work, the notification and the download file for the matching download.
     */
    public synchronized void onAppInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (PackageUtils.isMainThread()) {
            // Throws on the main thread. waitAndCheck calls this from a background executor, which
            // satisfies the check.
            throw new RuntimeException(decodeString39("").intern());
        }
        SessionInfo2 session = RecordCache.getInstance().findByName(packageName);
        if (session == null) {
            InstalledAppMatcher.getInstance().addPackage(packageName);
            return;
        }
        DownloadController handler = DownloadTaskManager.getInstance().getTask(session.getDeviceId());
        if (handler != null) {
            // Listeners are notified before the sent check, so they hear about the install even
            // for sessions already reported.
            handler.notifyListeners();
        }
        if (session.sent.get()) {
            return;
        }
        onTaskFinished(packageName, session);
        // The cached APK task is removed only when no follow-up download starts and the retry
        // count is 4.
        if (!DownloadTaskHandler.startDownloadIfAllowed(packageName, session) && session.getRetryCount() == 4) {
            CachedApkManager.getInstance().removeTask(session.getStartTime());
        }
        CachedApkManager.getInstance().clearPending(packageName);
        DownloadInfo task = findTaskByName(com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(AdConfig.getContext()).getPendingIds(decodeString39("").intern()), packageName);
        if (task != null) {
            // getIntOrZero treats a missing setting as 0, so the notification is cancelled unless
            // the setting is exactly 1.
            if (SettingsProvider.get(task.getId()).getIntOrZero(decodeString39("").intern()) != 1) {
                com.ss.android.socialbase.downloader.notification.DownloadNotificationManager.getInstance().cancelNotification(task.getId());
            }
            DownloadTaskManager.getInstance().notifyDownloadStatus(task, packageName);
            CallbackRegistry.deleteDownloadFile(task);
        } else {
            DownloadTaskManager.getInstance().notifyDownloadStatus(null, packageName);
        }
    }

    // Decodes an obfuscated string literal.
    private static String decodeString39(String str) {
        // Same positional XOR and complement scheme as the nested decodeString, with different
        // constants.
        StringBuilder decoded = new StringBuilder();
        char[] cs = str.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (cs[i] ^ 0x31cf5));
                    break;
                case 1:
                    decoded.append((char) (cs[i] ^ 0x580f14f9));
                    break;
                case 2:
                    decoded.append((char) (cs[i] ^ 0xe900d62f));
                    break;
                default:
                    decoded.append((char) ~cs[i]);
                    break;
            }
        }
        return decoded.toString();
    }
    /**
     * Waits 20 s, then checks up to 15 times with 20 s sleeps in between, stopping early when the
     * task is ready. The 15th failed check breaks without sleeping, so the longest wait is 15
     * sleeps, or 300 s. A ready task leads to onAppInstalled with the stored package name.
     */
    private void waitAndCheck(SessionInfo2 sessionInfo) {
        SystemClock.sleep(20000L);
        int retry = 15;
        while (retry > 0) {
            if (PackageUtils.isTaskReady(sessionInfo)) {
                onAppInstalled(sessionInfo.getAppVersion());
                break;
            } else {
                retry--;
                if (retry == 0) {
                    break;
                }
                SystemClock.sleep(20000L);
            }
        }
    }

    /**
     * Replaces any pending delayed check with a new one. It first stamps the old check through
     * cancelPendingCheck, then records now as the last event time and the data directory bytes as
     * pauseTime, which DelayedCheckTask reads later. The delay is 2000 ms for a state other than
     * 2000. Otherwise it comes from the setting (default 120000 ms, at least 30000 ms), and a
     * negative setting skips scheduling.
     */
    void scheduleDelayedCheck(DownloadInfo task, SessionInfo2 session, int state) {
        if (task == null || session == null) {
            return;
        }
        cancelPendingCheck();
        long now = System.currentTimeMillis();
        session.setLastEventTime(now);
        session.setPauseTime(PackageUtils.getFileSize(Environment.getDataDirectory()));
        long delayMs;
        if (state != 2000) {
            delayMs = 2000L;
        } else {
            long override = SettingsProvider.get(task.getId()).getLong(decodeString39("").intern(), 120000L);
            if (override < 0L) {
                return;
            }
            // Floor of 30 s. A setting of 10000 gives 30000, and the default gives 120000.
            delayMs = Math.max(override, 30000L);
        }
        // Passes the session start time as the task key and the download id as its retry type, in
        // that order.
        DelayedCheckTask checkTask = new DelayedCheckTask(session.getStartTime(), task.getId(), now, state);
        ExecutorManager.getInstance().scheduleDelayed(checkTask, delayMs);
        pendingCheck = checkTask;
        // Saves the session so the lastEventTime and pauseTime read by the delayed task are
        // persisted.
        PreferenceStore.getInstance().saveMessage(session);
    }

    /**
     * Does not unschedule the task. It only stamps its checkedTime, so computeCode can tell that
     * the check was interrupted, and forgets it.
     */
    synchronized void cancelPendingCheck() {
        if (pendingCheck != null) {
            pendingCheck.markCheckedTime();
            pendingCheck = null;
        }
    }
    @Override
    public void onForeground() {
        // Stamps the pending check before the throttled report, so a check still waiting sees the
        // return to foreground.
        cancelPendingCheck();
        onResult(5);
    }

    @Override
    public void onBackground() {
        onResult(6);
    }

    /**
     * Runs once per session: only sequence-1 sessions pass, and each is moved to sequence 2. It
     * stores the package name and launch time, saves every session for the same URL, and sends the
     * sequence-change event. When the MIME type matches, it also starts install polling, hash
     * caching, the install prompt and a report.
     */
    public static synchronized void onTaskStart(DownloadInfo task, SessionInfo2 sessionInfo) {
        if (task == null || sessionInfo == null) {
            PackageUtils.reportCurrentStack();
            return;
        }
        if (sessionInfo.getSequence() != 1) {
            return;
        }
        String packageName = resolvePackageName(task, sessionInfo);
        RecordCache.getInstance().updateItemByKey(task.getUrl(), packageName);
        // The returned map of sessions for this URL is amended with this session before all of
        // them are saved.
        Map<Long, SessionInfo2> sessions = RecordCache.getInstance().updateByKey(task.getUrl(), packageName);
        // The launch time starts the wait and lifetime windows used by evaluateTaskState and
        // cleanupTasks.
        sessionInfo.setLaunchTime(System.currentTimeMillis());
        // Sequence 2 makes repeated calls return early, and cleanupTasks then treats the session
        // as waiting for install.
        sessionInfo.setSequence(2);
        sessionInfo.setAppVersion(packageName);
        sessions.put(sessionInfo.getStartTime(), sessionInfo);
        PreferenceStore.getInstance().saveMessages(sessions.values());
        reportTaskEnd(sessionInfo);
        DownloadTaskManager.getInstance().notifyDownloadStatus(task, packageName);
        if (decodeString39("").intern().equals(task.getMimeType())) {
            DownloadStatsReporter.getInstance().submitInstallCheck(sessionInfo);
            DownloadStatsReporter.getInstance().saveTaskCache(task, sessionInfo);
            // The APK is saved to CachedApkManager only for sessions that report themselves as
            // fresh.
            if (sessionInfo.isFresh()) {
                CachedApkManager.getInstance().saveTask(task.getId(), sessionInfo.getStartTime(), sessionInfo.getEndTime(), packageName, task.getTitle(), sessionInfo.getSessionId(), task.getTargetFilePath());
            }
            InstallPromptScheduler.getInstance().scheduleInstallPrompt(task, sessionInfo.getStartTime(),
                    sessionInfo.getEndTime(), packageName, task.getTitle(), sessionInfo.getSessionId(), task.getMimeType());
            ReportSender.reportEvent(task, sessionInfo.getStartTime(), sessionInfo.getSessionId(), packageName);
        }
    }
    /**
     * Looks for an installed app matching a session that is not yet ready or sent. If findMatch
     * fails, it falls back to a cached app with distance -1. The matched package is removed from
     * the matcher so it cannot match again. A known distance adds distance and download fields and
     * increments the install guide show count. Any failure goes to PackageUtils.reportThrowable.
     */
    public void checkInstallStatus(long taskId) {
        SessionInfo2 session = null;
        try {
            session = RecordCache.getInstance().getMessage(taskId);
            if (session == null || PackageUtils.isTaskReady(session) || session.sent.get()) {
                return;
            }
            InstalledAppMatcher.AppEntry matched;
            int distance;
            Pair<InstalledAppMatcher.AppEntry, Integer> result = InstalledAppMatcher.getInstance().findMatch(session);
            if (result != null) {
                matched = result.first;
                distance = result.second;
            } else {
                matched = InstalledAppMatcher.getInstance().findCachedApp(session);
                distance = -1;
            }
            if (matched == null) {
                return;
            }
            InstalledAppMatcher.getInstance().removePackage(matched.packageName);
            JSONObject json = new JSONObject();
            json.put(decodeString39("").intern(), matched.appLabel);
            json.put(decodeString39("").intern(), matched.packageName);
            if (distance != -1) {
                json.put(decodeString39("").intern(), distance);
                JsonFiller.fillDownloadInfo(json, session.getSourceType());
                com.ss.android.downloadlib.guide.install.InstallGuideLimiter.incrementShowCount();
                DownloadEventReporter.getInstance().reportDefaultTagEvent(decodeString39("").intern(), json, session);
            } else {
                DownloadEventReporter.getInstance().reportDefaultTagEvent(decodeString39("").intern(), json, session);
            }
        } catch (Throwable th) {
            PackageUtils.reportThrowable(th);
        }
    }
    /**
     * Runs InstallCheckTask on a background executor, which keeps the main-thread check in
     * onAppInstalled from throwing.
     */
    public void submitInstallCheck(SessionInfo2 task) {
        ExecutorManager.getInstance().executeInBackground(new InstallCheckTask(task));
    }

    @Override
    public void onResult(DownloadInfo task, com.ss.android.socialbase.appdownloader.AppDownloadInfo appInfo) {
        if (task == null || appInfo == null) {
            return;
        }
        if (SettingsProvider.get(task.getId()).getJSONObject(decodeString39("").intern()) != null) {
            reportAppInfo(task, appInfo);
        }
    }

    /**
     * Queues checkInstallStatus after a delay read from the settings of state, which
     * DelayedCheckTask passes as the download id. The default is 900000 ms and the floor is 300000
     * ms, so 60000 becomes 300000; a negative setting skips it.
     */
    public void scheduleRetryCheck(long taskId, int state) {
        long retryDelayMs = SettingsProvider.get(state).getLong(decodeString39("").intern(), 900000L);
        if (retryDelayMs < 0L) {
            return;
        }
        long effectiveDelay = Math.max(retryDelayMs, 300000L);
        ExecutorManager.getInstance().scheduleDelayed(new Runnable() {
            @Override
            public void run() {
                DownloadStatsReporter.getInstance().checkInstallStatus(taskId);
                return;
            }
        }, effectiveDelay);
    }

    /**
     * Caches the hash of the downloaded file under the session start time, for later use by
     * computeResultCode. It is skipped for null input, when the setting is 0, or when there is no
     * target path; an empty hash is never stored.
     */
    public void saveTaskCache(final DownloadInfo task, final SessionInfo2 session) {
        if (task == null || session == null) {
            return;
        }
        if (SettingsProvider.get(task.getId()).getInt(decodeString39("").intern(), 1) == 0) {
            return;
        }
        // Despite the variable name, this holds the download's target file path.
        final String packageName = task.getTargetFilePath();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        ExecutorManager.getInstance().executeOnMain(new Runnable() {
            @Override
            public void run() {
                String fileHash = ProxyHook.getFileHash(packageName);
                if (TextUtils.isEmpty(fileHash)) {
                    return;
                }
                // apply() writes asynchronously, so a read immediately afterwards may not see the
                // value yet.
                AdConfig.getContext().getSharedPreferences(decodeString("").intern(), 0).edit().putString(String.valueOf(session.getStartTime()), fileHash).apply();
            }

            // Decodes an obfuscated string literal.
            private String decodeString(String str) {
                // Each char is XORed with one of three constants chosen by its index mod 4, and
                // every fourth char is complemented. These constants differ from the other two
                // decoders.
                StringBuilder decoded = new StringBuilder();
                char[] cs = str.toCharArray();
                for (int i = 0; i < cs.length; i++) {
                    switch (i % 4) {
                        case 0:
                            decoded.append((char) (cs[i] ^ 0x33938));
                            break;
                        case 1:
                            decoded.append((char) (cs[i] ^ 0x581bd741));
                            break;
                        case 2:
                            decoded.append((char) (cs[i] ^ 0x1bd2531c));
                            break;
                        default:
                            decoded.append((char) ~cs[i]);
                            break;
                    }
                }
                return decoded.toString();
            }
        });
    }

    /**
     * Double-checked locking: only the first caller takes the class lock and builds the instance,
     * and later calls read the volatile field.
     */
    public static DownloadStatsReporter getInstance() {
        if (INSTANCE == null) {
            synchronized (DownloadStatsReporter.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DownloadStatsReporter();
                }
            }
        }
        return INSTANCE;
    }
    /**
     * Registers listeners. Because the constructor runs once, each listener is added exactly once
     * per process.
     */
    private DownloadStatsReporter() {
        com.ss.android.socialbase.appdownloader.UnknownSourceInstaller.setListener(this);
        ForegroundTracker.getInstance().addListener(this);
    }
    /**
     * Most recently scheduled DelayedCheckTask. It becomes null after cancelPendingCheck.
     */
    private DelayedCheckTask pendingCheck;
    /**
     * Tag passed to DownloadLogger.debug when fillTaskInfo logs download speed.
     */
    private static String LOG_TAG = "";
}
