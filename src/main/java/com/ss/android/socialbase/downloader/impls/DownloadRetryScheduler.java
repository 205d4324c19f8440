/*
 * Schedules automatic retries for failed downloads whose MIME type equals
 * DownloadConstants.apkMimeType. onTaskFailed builds or fetches a per-task RetryState from
 * settings. It then either hands the task to RetryJobSchedulerService or posts a main-looper
 * message whose what is the task id. Network, foreground and background events post a what=0
 * message that, two seconds later, sweeps every scheduled state on the default executor. Both
 * paths end in retryDownload, which reads the task's status and acts on it. The shared state is
 * retryStates, guarded by its own monitor; scheduledCount, the number of states whose scheduled
 * flag is set; and lastScheduleTime, guarded by this.
 */
package com.ss.android.socialbase.downloader.impls;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.downloader.DownloadQueueStore;
import com.ss.android.socialbase.downloader.downloader.DownloadStatusListener;
import com.umeng.download.pro.DownloadConstants;
import com.umeng.download.pro.DownloadException;
import com.umeng.download.pro.DownloadInfo;
import com.umeng.download.pro.DownloadLogger;
import com.umeng.download.pro.DownloadUtils2;
import com.umeng.download.pro.ForegroundTracker;
import com.umeng.download.pro.InsufficientSpaceException;
import com.umeng.download.pro.SettingsProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Process-wide singleton. Because it is the Handler.Callback of a main-looper handler,
 * handleMessage always runs on the main thread, while the sweep and the retry work are moved to
 * the download executor.
 */
public class DownloadRetryScheduler implements Handler.Callback, ForegroundTracker.ForegroundListener {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile DownloadRetryScheduler sInstance;
    /**
     * Filled lazily, either by getNetworkType or by the network-callback registration that runs on
     * the executor thread, whichever comes first.
     */
    private ConnectivityManager connectivityManager;
    /**
     * Wall-clock time of the last accepted scheduleDelayedCheck. It is read and written only under
     * synchronized(this) and enforces the 20-second throttle between unforced sweeps.
     */
    private long lastScheduleTime;
    /**
     * Set from DownloadUtils2.isMainProcess(). In scheduleTaskRetry it decides whether the
     * job-scheduler path advances the retry count, last-retry time and delay.
     */
    private final boolean retryEnabled;
    /**
     * Message what 0 means "sweep all pending states", with arg1 as the trigger type and arg2 as
     * the force flag. Any other what is a task id whose delayed retry is due.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Keyed by task id. Writes happen under synchronized(retryStates), and getRetryState does a
     * first lookup without the lock.
     */
    private final SparseArray<RetryState> retryStates = new SparseArray<>();
    // Number of tasks currently waiting for a retry
    private int scheduledCount = 0;
    /**
     * May be null. retryDownload and the network-callback registration check it before use.
     */
    private final Context context = com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext();

    /**
     * Holds one task's retry limits, read once from settings, and its mutable progress: count,
     * last attempt time, current delay and scheduling flags.
     */
    private static class RetryState {
        /**
         * Error codes parsed from settings. scheduleTaskRetry accepts a failure only when its
         * error code is in this list, unless an exemption applies; a null list accepts nothing.
         */
        final int[] allowedNetworks;
        /**
         * Milliseconds, clamped to at least 20000. shouldRetryNow uses it as the minimum gap
         * between sweep retries, not currentDelay.
         */
        final int baseDelay;
        final int delayStep;
        final int maxRetries;
        /**
         * Upper bound on the trigger type that may wake this task in a sweep. For example, 3
         * admits triggers 1 to 3 (network available, reconnect, background) but not 4 (foreground)
         * or 5 (upgrade).
         */
        final int minNetworkType;
        final int taskId;
        /**
         * True only on API 21 and above when settings ask for it. It selects the
         * RetryJobSchedulerService path in scheduleTaskRetry instead of the handler message.
         */
        final boolean autoRetry;
        /**
         * Delay in milliseconds for the next scheduled attempt. It starts at baseDelay, grows by
         * delayStep in increaseDelay and goes back to baseDelay in resetDelay.
         */
        private int currentDelay;
        private int retryCount = 0;
        private long lastRetryTime = 0;
        /**
         * True while this state is counted in scheduledCount. Both scheduleTaskRetry and
         * retryDownload flip it under the retryStates lock, so each state adds to the count at
         * most once.
         */
        private boolean scheduled = false;
        /**
         * Copied from the onlyWifi argument on every scheduleTaskRetry call. When true, a sweep
         * retries the task only while getNetworkType reports 2.
         */
        private boolean manual = false;

        /**
         * Both delays are raised to a 20000 ms floor before being stored. For example, a base of
         * 5000 becomes 20000, while a step of 60000 stays 60000.
         */
        RetryState(int taskId, int minNetworkType, int maxRetries, int baseDelay, int delayStep, boolean autoRetry, int[] allowedNetworks) {
            this.minNetworkType = minNetworkType;
            this.maxRetries = maxRetries;
            this.baseDelay = baseDelay < 20000 ? 20000 : baseDelay;
            delayStep = delayStep < 20000 ? 20000 : delayStep;
            this.taskId = taskId;
            this.delayStep = delayStep;
            this.autoRetry = autoRetry;
            this.allowedNetworks = allowedNetworks;
            this.currentDelay = this.baseDelay;
        }

        /**
         * Adds the step to the current delay. With base 20000 and step 60000 the delay goes 20000,
         * 80000, 140000 over successive calls.
         */
        synchronized void increaseDelay() {
            int delay = this.currentDelay;
            int step = this.delayStep;
            this.currentDelay = delay + step;
        }

        synchronized void increaseRetryCount() {
            this.retryCount++;
        }

        synchronized void setLastRetryTime(long time) {
            this.lastRetryTime = time;
        }

        /**
         * Applies its checks in a fixed order and returns false at the first failure: state not
         * scheduled, trigger type above minNetworkType, retry budget used, or manual without
         * Wi-Fi. After those it returns true if forced, or if at least baseDelay ms have passed
         * since lastRetryTime. Since lastRetryTime starts at 0, a first sweep always passes the
         * time check.
         */
        boolean shouldRetryNow(long now, int triggerType, int networkType, boolean force) {
            if (!this.scheduled) {
                DownloadLogger.info(decodeState("").intern(), decodeState("").intern());
                return false;
            }
            if (this.minNetworkType < triggerType) {
                return false;
            }
            // Uses >=, so with maxRetries 60 a sweep stops retrying once retryCount reaches 60.
            if (this.retryCount >= this.maxRetries) {
                return false;
            }
            if (this.manual && networkType != 2) {
                return false;
            }
            // A forced sweep, which comes from the network-available callback, skips the
            // elapsed-time check entirely.
            if (force || now - this.lastRetryTime >= this.baseDelay) {
                return true;
            }
            return false;
        }

        /**
         * Called when a forced sweep picks the task, or when the job path runs with no network, so
         * the next wait starts again from the base.
         */
        void resetDelay() {
            this.currentDelay = this.baseDelay;
        }

        int getCurrentDelay() {
            return this.currentDelay;
        }

        /**
         * Maps each character by its index modulo 4: XOR with one of three constants for positions
         * 0 to 2, or bitwise NOT for position 3. The char cast keeps the low 16 bits.
         */
        private static String decodeState(String s1) {
            StringBuilder builder = new StringBuilder();
            char[] cs = s1.toCharArray();
            for (int i = 0; i < cs.length; i++) {
                switch (i % 4) {
                    case 0:
                        {
                            builder.append((char) (cs[i] ^ 0x45f55));
                            break;
                        }
                    case 1:
                        {
                            builder.append((char) (cs[i] ^ 0x5880ccca));
                            break;
                        }
                    case 2:
                        {
                            builder.append((char) (cs[i] ^ 0xba726552));
                            break;
                        }
                    default:
                        {
                            builder.append((char) ~cs[i]);
                            break;
                        }
                }
            }
            return builder.toString();
        }
    }

    /**
     * Splits the settings string and parses each piece as an int to fill allowedNetworks. An empty
     * or null input returns null, and so does any parse failure, because the catch falls through
     * to the final return null.
     */
    private int[] parseIdList(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            String[] split = str.split(decode("").intern());
            if (split.length > 0) {
                int[] ids = new int[split.length];
                for (int index = 0; index < split.length; index++) {
                    ids[index] = Integer.parseInt(split[index]);
                }
                return ids;
            }
        } catch (Throwable unused) {
        }
        return null;
    }

    /**
     * Starts the network-callback registration, which runs later on the executor, then records
     * whether this is the main process and subscribes to foreground/background changes. Because of
     * this, the callbacks can fire before any task has failed; scheduleDelayedCheck then returns
     * early while scheduledCount is 0.
     */
    private DownloadRetryScheduler() {
        registerNetworkCallback();
        this.retryEnabled = DownloadUtils2.isMainProcess();
        ForegroundTracker.getInstance().addListener(this);
    }

    /**
     * Returns 0 when there is no connected active network or the lookup throws, 2 when the active
     * network's type is 1 (ConnectivityManager.TYPE_WIFI), and 1 for any other connected type.
     */
    private int getNetworkType() {
        try {
            if (this.connectivityManager == null) {
                this.connectivityManager = (ConnectivityManager) this.context.getApplicationContext().getSystemService(decode("").intern());
            }
            NetworkInfo activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                if (activeNetworkInfo.getType() == 1) {
                    return 2;
                }
                return 1;
            }
            return 0;
        } catch (Exception unused) {
            return 0;
        }
    }

    /**
     * Returning true marks every message as consumed. A what other than 0 is treated as a task id
     * and handed to retryAfterDelay.
     */
    @Override // android.os.Handler.Callback
    public boolean handleMessage(Message message) {
        int what = message.what;
        if (what == 0) {
            retryPendingStates(message.arg1, message.arg2 == 1);
        } else {
            DownloadLogger.info(decode("").intern(), decode("").intern() + message.what);
            retryAfterDelay(message.what);
        }
        return true;
    }

    /**
     * Double-checked locking: the second null check inside the class lock stops two threads from
     * both constructing an instance.
     */
    public static DownloadRetryScheduler getInstance() {
        if (sInstance == null) {
            synchronized (DownloadRetryScheduler.class) {
                if (sInstance == null) {
                    sInstance = new DownloadRetryScheduler();
                }
            }
        }
        return sInstance;
    }

    /**
     * Ignores null info and any MIME type other than a non-empty apkMimeType. The onlyWifi
     * argument is true when the task is Wi-Fi-only or isNetworkAllowed is set.
     */
    public void onTaskFailed(DownloadInfo downloadInfo) {
        if (downloadInfo != null && !TextUtils.isEmpty(DownloadConstants.apkMimeType) && DownloadConstants.apkMimeType.equals(downloadInfo.getMimeType())) {
            scheduleTaskRetry(downloadInfo, downloadInfo.isOnlyWifi() || downloadInfo.isNetworkAllowed(), getNetworkType());
        }
    }

    /**
     * Trigger type 2. Like the other event hooks, it does nothing unless some task is scheduled,
     * and it is subject to the 20-second throttle.
     */
    public void onNetworkReconnect() {
        scheduleDelayedCheck(2, false);
    }

    /**
     * Trigger type 5, the highest value, so only states whose minNetworkType is at least 5 can be
     * retried by this event.
     */
    public void onNetworkUpgraded() {
        scheduleDelayedCheck(5, false);
    }

    @Override // ForegroundTracker.ForegroundListener
    public void onForeground() {
        scheduleDelayedCheck(4, false);
    }

    @Override // ForegroundTracker.ForegroundListener
    public void onBackground() {
        scheduleDelayedCheck(3, false);
    }

    /**
     * Returns at once when no state is scheduled. Unforced calls within 20000 ms of the last
     * accepted one are dropped. For example, calls at t=0 s and t=5 s post one sweep, and a call
     * at t=25 s posts another. A forced call first removes any pending what-0 message, then every
     * accepted call posts a sweep 2000 ms later.
     */
    private void scheduleDelayedCheck(int triggerType, boolean force) {
        if (this.scheduledCount <= 0) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        synchronized (this) {
            if (!force && currentTimeMillis - this.lastScheduleTime < 20000) {
                return;
            }
            this.lastScheduleTime = currentTimeMillis;
        }
        DownloadLogger.info(decode("").intern(), decode("").intern() + triggerType + decode("").intern() + force + decode("").intern());
        if (force) {
            this.handler.removeMessages(0);
        }
        Message obtain = Message.obtain();
        obtain.what = 0;
        obtain.arg1 = triggerType;
        obtain.arg2 = force ? 1 : 0;
        this.handler.sendMessageDelayed(obtain, 2000L);
    }

    /**
     * Runs on the executor so that network and status lookups stay off the main thread. It picks
     * eligible states while holding the retryStates lock, then retries them after releasing it, so
     * the lock is held only for the scan. With no network it does nothing, and all exceptions are
     * swallowed.
     */
    private void retryPendingStates(int triggerType, boolean force) {
        com.ss.android.socialbase.downloader.downloader.DownloadManager.getDefaultExecutor().execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                try {
                    if (DownloadRetryScheduler.this.scheduledCount <= 0) {
                        return;
                    }
                    int networkType = DownloadRetryScheduler.this.getNetworkType();
                    if (0 == networkType) {
                        return;
                    }
                    DownloadLogger.info(decodePending("").intern(), decodePending("").intern() + DownloadRetryScheduler.this.scheduledCount);
                    long currentTimeMillis = System.currentTimeMillis();
                    List arrayList = new ArrayList();
                    synchronized (DownloadRetryScheduler.this.retryStates) {
                        for (int index = 0; index < DownloadRetryScheduler.this.retryStates.size(); index++) {
                            RetryState retryState = (RetryState) DownloadRetryScheduler.this.retryStates.valueAt(index);
                            if (retryState != null && retryState.shouldRetryNow(currentTimeMillis, triggerType, networkType, force)) {
                                // A forced pick also resets the delay, so a later failure waits
                                // only the base delay again.
                                if (force) {
                                    retryState.resetDelay();
                                }
                                arrayList.add(retryState);
                            }
                        }
                    }
                    if (arrayList.size() > 0) {
                        Iterator iterator = arrayList.iterator();
                        while (iterator.hasNext()) {
                            // delayed=false, so a retry started by a sweep never grows the delay
                            // in retryDownload.
                            DownloadRetryScheduler.this.retryDownload(((RetryState) iterator.next()).taskId, networkType, false);
                        }
                    }
                } catch (Exception unused) {
                }
            }

            // Same per-index character mapping as decodeState, with different XOR constants.
            private static String decodePending(String s1) {
                StringBuilder builder = new StringBuilder();
                char[] cs = s1.toCharArray();
                for (int i = 0; i < cs.length; i++) {
                    switch (i % 4) {
                        case 0:
                            {
                                builder.append((char) (cs[i] ^ 0x58ab6));
                                break;
                            }
                        case 1:
                            {
                                builder.append((char) (cs[i] ^ 0x5a180ad8));
                                break;
                            }
                        case 2:
                            {
                                builder.append((char) (cs[i] ^ 0xd3aed334));
                                break;
                            }
                        default:
                            {
                                builder.append((char) ~cs[i]);
                                break;
                            }
                    }
                }
                return builder.toString();
            }
        });
    }

    /**
     * Registration happens only when a setting read from SettingsProvider.getDefault() equals 1.
     * On the executor thread it registers, on API 21 and above, a callback for a default
     * NetworkRequest. Any exception is printed and ignored.
     */
    private void registerNetworkCallback() {
        SettingsProvider settings = SettingsProvider.getDefault();
        if (1 != settings.getInt(decode("").intern(), 0)) {
            return;
        }
        com.ss.android.socialbase.downloader.downloader.DownloadManager.getDefaultExecutor().execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                try {
                    if (DownloadRetryScheduler.this.context != null) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            DownloadRetryScheduler.this.connectivityManager = (ConnectivityManager) DownloadRetryScheduler.this.context.getApplicationContext().getSystemService(decodeService("").intern());
                            DownloadRetryScheduler.this.connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), new ConnectivityManager.NetworkCallback() {
                                @Override // android.net.ConnectivityManager.NetworkCallback
                                public void onAvailable(Network network) {
                                    DownloadLogger.debug(decodeCallback("").intern(), decodeCallback("").intern());
                                    // Trigger 1 is forced, so it bypasses the 20-second throttle,
                                    // replaces any pending sweep and skips each state's
                                    // elapsed-time check.
                                    DownloadRetryScheduler.this.scheduleDelayedCheck(1, true);
                                }

                                // Same per-index character mapping as the other helpers, with this
                                // callback's own constants.
                                private static String decodeCallback(String s1) {
                                    StringBuilder builder = new StringBuilder();
                                    char[] cs = s1.toCharArray();
                                    for (int i = 0; i < cs.length; i++) {
                                        switch (i % 4) {
                                            case 0:
                                                {
                                                    builder.append((char) (cs[i] ^ 0x261db));
                                                    break;
                                                }
                                            case 1:
                                                {
                                                    builder.append((char) (cs[i] ^ 0x56a19e60));
                                                    break;
                                                }
                                            case 2:
                                                {
                                                    builder.append((char) (cs[i] ^ 0x47137e27));
                                                    break;
                                                }
                                            default:
                                                {
                                                    builder.append((char) ~cs[i]);
                                                    break;
                                                }
                                        }
                                    }
                                    return builder.toString();
                                }
                            });
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }

            // Same per-index character mapping, with its own three XOR constants.
            private static String decodeService(String s1) {
                StringBuilder builder = new StringBuilder();
                char[] cs = s1.toCharArray();
                for (int i = 0; i < cs.length; i++) {
                    switch (i % 4) {
                        case 0:
                            {
                                builder.append((char) (cs[i] ^ 0x415ee));
                                break;
                            }
                        case 1:
                            {
                                builder.append((char) (cs[i] ^ 0x586519c7));
                                break;
                            }
                        case 2:
                            {
                                builder.append((char) (cs[i] ^ 0x77d4ada6));
                                break;
                            }
                        default:
                            {
                                builder.append((char) ~cs[i]);
                                break;
                            }
                    }
                }
                return builder.toString();
            }
        });
    }

    /**
     * Needs a recorded failure exception. It stops once retryCount exceeds maxRetries, then
     * filters by error code, marks the state as scheduled and arms a retry. The retry goes either
     * through RetryJobSchedulerService (autoRetry) or through a handler message delayed by
     * currentDelay. Wi-Fi-only tasks without autoRetry get no message and wait for a sweep.
     */
    private void scheduleTaskRetry(DownloadInfo downloadInfo, boolean onlyWifi, int networkType) {
        DownloadException failedException = downloadInfo.getFailedException();
        if (failedException == null) {
            return;
        }
        RetryState retryState = getRetryState(downloadInfo.getId());
        // Uses >, so with maxRetries 60 a state whose count is exactly 60 is still scheduled here,
        // although shouldRetryNow would then refuse it.
        if (retryState.retryCount > retryState.maxRetries) {
            DownloadLogger.warn(decode("").intern(), decode("").intern() + retryState.taskId + decode("").intern() + retryState.retryCount + decode("").intern() + retryState.maxRetries);
            return;
        }
        int errorCode = failedException.getErrorCode();
        // Storage-full and precondition-failed errors skip the error-code filter, as do tasks that
        // are both auto-resumed and network-allowed. Every other failure must have its error code
        // in allowedNetworks, so with no configured list it is dropped.
        if (!DownloadUtils2.isStorageFullError(failedException) && !DownloadUtils2.isPreconditionFailedError(failedException) && (!downloadInfo.isAutoResumed() || !downloadInfo.isNetworkAllowed())) {
            if (!isNetworkAllowed(retryState, errorCode)) {
                return;
            }
            DownloadLogger.info(decode("").intern(), decode("").intern() + retryState.taskId + decode("").intern() + errorCode);
        }
        retryState.manual = onlyWifi;
        // The scheduled flag turns false to true only once, so repeated failures of a task that is
        // already pending do not inflate scheduledCount.
        synchronized (this.retryStates) {
            if (!retryState.scheduled) {
                retryState.scheduled = true;
                this.scheduledCount++;
            }
        }
        // The delay is read before any reset or increase below, so the job receives the value that
        // was current when this failure arrived.
        int currentDelay = retryState.getCurrentDelay();
        DownloadLogger.info(decode("").intern(), decode("").intern() + retryState.taskId + decode("").intern() + currentDelay + decode("").intern() + this.scheduledCount);
        if (retryState.autoRetry) {
            // With no network the stored delay goes back to the base, but the job still uses the
            // value read above.
            if (0 == networkType) {
                retryState.resetDelay();
            }
            RetryJobSchedulerService.scheduleRetryJob(downloadInfo, currentDelay, onlyWifi, networkType);
            // Outside the main process the job is scheduled without touching the count, time or
            // delay.
            if (this.retryEnabled) {
                retryState.setLastRetryTime(System.currentTimeMillis());
                retryState.increaseRetryCount();
                retryState.increaseDelay();
            }
        } else if (onlyWifi) {
            return;
        } else {
            // Removing first keeps at most one pending delayed retry per task id, and each new
            // failure restarts the wait.
            this.handler.removeMessages(downloadInfo.getId());
            this.handler.sendEmptyMessageDelayed(downloadInfo.getId(), currentDelay);
        }
    }

    /**
     * Returns true only when the given error code appears in the state's list. A null or empty
     * list returns false.
     */
    private boolean isNetworkAllowed(RetryState retryState, int value) {
        int[] allowed = retryState.allowedNetworks;
        if (allowed != null && allowed.length != 0) {
            for (int item : allowed) {
                if (item == value) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Called from the main-thread handler. It moves the retry to the executor and passes
     * delayed=true so a successful attempt grows the next delay.
     */
    void retryAfterDelay(final int taskId) {
        com.ss.android.socialbase.downloader.downloader.DownloadManager.getDefaultExecutor().execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                try {
                    DownloadRetryScheduler.this.retryDownload(taskId, DownloadRetryScheduler.this.getNetworkType(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Same per-index character mapping, with this runnable's own constants.
            private static String decodeDelayed(String s1) {
                StringBuilder builder = new StringBuilder();
                char[] cs = s1.toCharArray();
                for (int i = 0; i < cs.length; i++) {
                    switch (i % 4) {
                        case 0:
                            {
                                builder.append((char) (cs[i] ^ 0x3ef69));
                                break;
                            }
                        case 1:
                            {
                                builder.append((char) (cs[i] ^ 0x58570682));
                                break;
                            }
                        case 2:
                            {
                                builder.append((char) (cs[i] ^ 0x4354aa67));
                                break;
                            }
                        default:
                            {
                                builder.append((char) ~cs[i]);
                                break;
                            }
                    }
                }
                return builder.toString();
            }
        });
    }

    /**
     * Clears the scheduled flag first (clamping scheduledCount at 0), then reloads the task.
     * Statuses -3 and -4 drop the state. Status -5, or -2 with network allowed, reports the task
     * to the monitor queue and drops the state; for -2 the global listener is also notified.
     * Status -1 is retried or rescheduled. Any other status leaves the state stored but
     * unscheduled.
     */
    private void retryDownload(int taskId, int networkType, boolean delayed) {
        Context context = this.context;
        if (context == null) {
            return;
        }
        boolean retryNow = true;
        RetryState retryState;
        synchronized (this.retryStates) {
            retryState = this.retryStates.get(taskId);
            if (retryState == null) {
                return;
            }
            if (retryState.scheduled) {
                retryState.scheduled = false;
                this.scheduledCount--;
                if (this.scheduledCount < 0) {
                    this.scheduledCount = 0;
                }
            }
        }
        DownloadLogger.info(decode("").intern(), decode("").intern() + taskId + decode("").intern() + retryState.retryCount + decode("").intern() + this.scheduledCount);
        DownloadInfo taskInfo = com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(context).getTaskInfo(taskId);
        if (taskInfo == null) {
            removeRetryState(taskId);
            return;
        }
        DownloadLogger.error(decode("").intern(), decode("").intern() + taskId);
        int status = taskInfo.getStatus();
        if (status != -3 && status != -4) {
            if (status != -5 && (status != -2 || !taskInfo.isNetworkAllowed())) {
                if (status == -1) {
                    // With no network and no autoRetry, a -1 task is left alone. With no network
                    // but autoRetry set, it goes back through scheduleTaskRetry, which re-arms the
                    // job.
                    if (0 != networkType || retryState.autoRetry) {
                        if (0 == networkType) {
                            retryNow = false;
                        }
                        DownloadException failedException = taskInfo.getFailedException();
                        // A storage-full failure is retried only if checkFreeSpaceForRetry allows
                        // it; otherwise it is rescheduled like a no-network case.
                        if (retryNow && DownloadUtils2.isStorageFullError(failedException)) {
                            retryNow = checkFreeSpaceForRetry(taskInfo, failedException);
                        }
                        // The count grows on both branches, so rescheduled attempts also use up
                        // the retry budget.
                        retryState.increaseRetryCount();
                        if (retryNow) {
                            DownloadLogger.info(decode("").intern(), decode("").intern() + retryState.taskId);
                            retryState.setLastRetryTime(System.currentTimeMillis());
                            if (delayed) {
                                retryState.increaseDelay();
                            }
                            taskInfo.setRetryScheduleCount(retryState.retryCount);
                            // cancelTask is called only when the task's real status is still -1.
                            // The stored schedule count is updated either way.
                            if (taskInfo.getRealStatus() == -1) {
                                com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(context).cancelTask(taskInfo.getId());
                            }
                        } else {
                            if (delayed) {
                                retryState.increaseDelay();
                            }
                            // Rescheduling uses the same onlyWifi rule as onTaskFailed and the
                            // network type measured for this attempt.
                            scheduleTaskRetry(taskInfo, taskInfo.isOnlyWifi() || taskInfo.isNetworkAllowed(), networkType);
                        }
                    }
                }
                return;
            }
            if (-2 == status) {
                DownloadStatusListener globalConfig = com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext()).getGlobalConfig();
                if (globalConfig != null) {
                    globalConfig.onStatusChanged(taskInfo, 4, 3);
                }
            }
            DownloadQueueStore downloadMonitor = com.ss.android.socialbase.downloader.downloader.DownloadManager.getDownloadMonitor();
            if (downloadMonitor != null) {
                downloadMonitor.updateQueue(Collections.singletonList(taskInfo), 3);
            }
            removeRetryState(taskId);
            return;
        }
        removeRetryState(taskId);
    }

    /**
     * Needs the space reported by InsufficientSpaceException.getRequired(), or else total minus
     * downloaded bytes. If that much is free it returns true. Otherwise it continues only when a
     * per-task setting equals 1. With free space above 0, it subtracts a reserve (default 100 MB)
     * and allows the retry if anything is left. For example, 150 MB free minus 100 MB leaves
     * 52428800 bytes, which is above 0, so it returns true.
     */
    private boolean checkFreeSpaceForRetry(DownloadInfo downloadInfo, DownloadException downloadException) {
        long availableSpace = 0;
        try {
            // If the lookup throws, availableSpace stays 0, which routes to the last branch below.
            availableSpace = DownloadUtils2.getAvailableSpace(downloadInfo.getSavePath());
        } catch (DownloadException e) {
            e.printStackTrace();
        }
        if (availableSpace < (downloadException instanceof InsufficientSpaceException ? ((InsufficientSpaceException) downloadException).getRequired() : downloadInfo.getTotalBytes() - downloadInfo.getDownloadedBytes())) {
            SettingsProvider settings = SettingsProvider.get(downloadInfo.getId());
            if (settings.getInt(decode("").intern(), 0) != 1) {
                return false;
            }
            if (availableSpace > 0) {
                int reserveMb = settings.getInt(decode("").intern(), 100);
                // A reserve of 0 or less skips the check and allows the retry whatever the free
                // space.
                if (reserveMb > 0) {
                    long remaining = availableSpace - (reserveMb * 1048576L);
                    DownloadLogger.info(decode("").intern(), decode("").intern() + DownloadUtils2.bytesToMegabytes(availableSpace) + decode("").intern() + reserveMb + decode("").intern() + DownloadUtils2.bytesToMegabytes(remaining) + decode("").intern());
                    if (remaining <= 0) {
                        DownloadLogger.warn(decode("").intern(), decode("").intern());
                        return false;
                    }
                }
            } else if (settings.getInt(decode("").intern(), 0) != 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first lookup runs without the lock. On a miss it re-checks under the lock before
     * creating a state, so concurrent callers for one task end up sharing a single RetryState.
     */
    private RetryState getRetryState(int taskId) {
        RetryState retryState = this.retryStates.get(taskId);
        if (retryState == null) {
            synchronized (this.retryStates) {
                retryState = this.retryStates.get(taskId);
                if (retryState == null) {
                    retryState = createRetryState(taskId);
                }
                this.retryStates.put(taskId, retryState);
            }
        }
        return retryState;
    }

    /**
     * Reads minNetworkType and a JSON object of retry settings for the task. Values are in
     * seconds, and missing JSON or missing keys give 60 s base delay, 60 s step and 60 retries.
     * They are multiplied by 1000 and then clamped by the constructor, so a configured delay of 10
     * becomes 10000 ms and is raised to 20000.
     */
    private RetryState createRetryState(int taskId) {
        int maxRetries;
        int delayStep;
        int delay;
        int[] allowed;
        boolean autoRetry;
        SettingsProvider settingsProvider = SettingsProvider.get(taskId);
        int minNetworkType = settingsProvider.getInt(decode("").intern(), 0);
        JSONObject jSONObject = settingsProvider.getJSONObject(decode("").intern());
        if (jSONObject == null) {
            delay = 60;
            allowed = null;
            maxRetries = 60;
            autoRetry = false;
            delayStep = 60;
        } else {
            maxRetries = jSONObject.optInt(decode("").intern(), 60);
            int optInt = jSONObject.optInt(decode("").intern(), 60);
            delayStep = jSONObject.optInt(decode("").intern(), 60);
            // autoRetry requires both API 21 or newer and a flag value of exactly 1.
            autoRetry = Build.VERSION.SDK_INT >= 21 && 1 == jSONObject.optInt(decode("").intern(), 0);
            allowed = parseIdList(jSONObject.optString(decode("").intern()));
            delay = optInt;
        }
        return new RetryState(taskId, minNetworkType, maxRetries, delay * 1000, delayStep * 1000, autoRetry, allowed);
    }

    /**
     * Does not touch scheduledCount. Every caller is in retryDownload, which has already cleared
     * the scheduled flag and decremented the count.
     */
    private void removeRetryState(int taskId) {
        synchronized (this.retryStates) {
            this.retryStates.remove(taskId);
        }
    }

    // Decodes an obfuscated string literal
    private static String decode(String s1) {
        // Maps each character by its index modulo 4: XOR with one of three constants, or bitwise
        // NOT at every fourth position. The result has the same length as the input.
        StringBuilder builder = new StringBuilder();
        char[] cs = s1.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x48852));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x588f45de));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0xede96780));
                        break;
                    }
                default:
                    {
                        builder.append((char) ~cs[i]);
                        break;
                    }
            }
        }
        return builder.toString();
    }
}
