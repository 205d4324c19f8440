/*
 * Tracks download requests by id in five state maps (running, paused, retry, waiting, completed),
 * plus an LRU of listener-only requests, and moves each request between them as status messages
 * arrive. New work mostly enters through enqueueTask. Requests whose chunk mode is DIRECT go
 * straight to scheduleTask; the rest pass through a deque whose head is replaced by
 * removeHeadAndStartNext when that head reports a terminal status. A main-looper handler delivers
 * status messages to onMessage, which notifies listeners before updateStatus relocates the
 * request. Cancel and reset post notification removal to that handler and do file and record work
 * on a background executor. Subclasses supply the id list, activity checks, worker creation and
 * per-id cleanup.
 */
package com.ss.android.socialbase.downloader.impls;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.downloader.DownloadInfoStore;
import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.ss.android.socialbase.downloader.downloader.DownloadManager2;
import com.ss.android.socialbase.downloader.downloader.DownloadStatusListener;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRunner;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.umeng.download.pro.ChunkMode;
import com.umeng.download.pro.DownloadException;
import com.umeng.download.pro.DownloadInfo;
import com.umeng.download.pro.DownloadListener;
import com.umeng.download.pro.DownloadLogger;
import com.umeng.download.pro.DownloadHandler;
import com.umeng.download.pro.DownloadMode;
import com.umeng.download.pro.DownloadRequest2;
import com.umeng.download.pro.DownloadStatusListener2;
import com.umeng.download.pro.DownloadTask;
import com.umeng.download.pro.DownloadType;
import com.umeng.download.pro.DownloadUtils;
import com.umeng.download.pro.DownloadUtils2;
import com.umeng.download.pro.ListenerDispatcher;
import com.umeng.download.pro.LruCache2;
import com.umeng.download.pro.SettingsProvider;
import com.umeng.download.pro.StatReporter;
import com.umeng.download.pro.StatusChecker;
import com.umeng.download.pro.SubStatus;
import com.umeng.download.pro.TaskMessageHandler;
import com.umeng.download.pro.Verifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Registered as the handler's listener in the constructor, so every message the handler dispatches
 * reaches onMessage on the main thread.
 */
public abstract class AbstractTaskCache implements TaskMessageHandler.MessageListener {


    /**
     * 正在下载的任务
     */
    private final SparseArray<DownloadRequest2> runningTasks;

    //暂停的任务缓存到 paused
    private final SparseArray<DownloadRequest2> pausedTasks;

    //error任务缓存到 retry
    private final SparseArray<DownloadRequest2> retryTasks;

    /**
     * Holds requests that left runningTasks with status 7. restoreFromCache, pauseWaitingTask and
     * findTask look them up here so they can be restarted later.
     */
    private final SparseArray<DownloadRequest2> waitingTasks;


    /**
     * 下载完成的任务缓存,查找任务时使用此缓存获取任务
     */
    private final SparseArray<DownloadRequest2> completedTasks;

    /**
     * 尚未生成任务时，添加listener的请求放入此cache，启动任务时合并
     */
    private final LruCache2<Integer, DownloadRequest2> cachedTasks;


    /**
     * Uptime in milliseconds at which scheduleTask last put each id into runningTasks. A second
     * start of the same id within 50 ms of this value takes the extra check in scheduleTask.
     */
    private final SparseArray<Long> lastStartTimes = new SparseArray<>();

    /**
     * FIFO of non-DIRECT requests. Its head is the request queueTask or removeHeadAndStartNext
     * last started. It is locked on itself whenever it is inspected and changed together.
     */
    private final LinkedBlockingDeque<DownloadRequest2> taskQueue = new LinkedBlockingDeque();


    /**
     * Bound to the main looper with this object as listener. Cancel callbacks and notification
     * removal are posted to it, and it is handed to every DownloadTaskRunner created here.
     */
    protected final TaskMessageHandler handler;
    /**
     * Persistent store of DownloadInfo records. Most lookups ask it first and fall back to the
     * in-memory maps only when it has no record.
     */
    private final DownloadInfoStore downloadDb;

    /**
     * Supplies the ids that restartAllTasks and findTasksByUrl walk. restartAllTasks treats a null
     * result as "nothing to do".
     */
    protected abstract List<Integer> getAllTaskIds();

    /**
     * Stops the request's runner and posts onCanceled to its listeners. It then forces the stored
     * status to -4 and hands off to cancelTaskAndDelete for alarm, notification, file and record
     * cleanup. It returns true even when no request or record exists for the id.
     */
    public boolean cancelTask(final int taskId, boolean delete) {
        DownloadRequest2 task = runningTasks.get(taskId);
        // By default only a running request is cancelled. Flag 65536 widens the search through
        // findTask to the retry, paused, waiting and completed maps as well.
        if (task == null && DownloadUtils.hasFlag(65536)) {
            task = findTask(taskId);
        }
        if (task != null) {
            new DownloadTaskRunner(task, handler).stop();
            // The info and both listener maps are read before posting, so the runnable walks the
            // maps the request held at cancel time, not any it gets later.
            final DownloadInfo info = task.getDownloadInfo();
            final SparseArray<DownloadListener> listeners = task.getListenersByMode(DownloadMode.PRIMARY);
            final SparseArray<DownloadListener> secondaryListeners = task.getListenersByMode(DownloadMode.SECONDARY);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listeners != null) {
                        // Each listener map is locked while walked by index so it is not resized
                        // mid-loop by code that synchronizes on the same map.
                        synchronized (listeners) {
                            for (int i = 0; i < listeners.size(); i++) {
                                int key = listeners.keyAt(i);
                                DownloadListener listener = listeners.get(key);
                                if (listener != null) {
                                    listener.onCanceled(info);
                                }
                            }
                        }
                    }
                    // Secondary listeners hear the cancel only when the info allows notifications.
                    // Primary listeners are told regardless.
                    if (info != null && info.canShowNotification() && secondaryListeners != null) {
                        synchronized (secondaryListeners) {
                            for (int i = 0; i < secondaryListeners.size(); i++) {
                                int key = secondaryListeners.keyAt(i);
                                DownloadListener listener = secondaryListeners.get(key);
                                if (listener != null) {
                                    listener.onCanceled(info);
                                }
                            }
                        }
                    }
                }

                private static String decodeCancelText(String text) {
                    StringBuilder builder = new StringBuilder();
                    char[] chars = text.toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        switch (i % 4) {
                            case 0:
                                builder.append((char) (chars[i] ^ 0x395bd));
                                break;
                            case 1:
                                builder.append((char) (chars[i] ^ 0x58397d83));
                                break;
                            case 2:
                                builder.append((char) (chars[i] ^ 0xdb10181c));
                                break;
                            default:
                                builder.append((char) ~chars[i]);
                                break;
                        }
                    }
                    return builder.toString();
                }
            });

        }
        DownloadInfo info = downloadDb.getInfoById(taskId);
        // With flag 65536 the stored status becomes -4 whatever it was, including finished
        // downloads.
        if (DownloadUtils.hasFlag(65536)) {
            if (info != null) {
                info.setStatus(-4);
            }
        } else {
            //下载未完成时状态置为-4
            if (info != null && StatusChecker.isStoppable(info.getStatus())) {
                info.setStatus(-4);
            }
        }
        // Runs even when no request or stored info was found, so alarms, notifications and
        // leftover state for the id are still cleared.
        cancelTaskAndDelete(taskId, delete);
        return true;
    }

    public abstract void onTaskSizeChanged(int downloadId, long totalLength);


    /**
     * All maps start empty. Running the handler on the main looper means onMessage and every
     * posted runnable execute on the UI thread.
     */
    protected AbstractTaskCache() {
        this.runningTasks = new SparseArray<>();
        this.pausedTasks = new SparseArray<>();
        this.retryTasks = new SparseArray<>();
        this.waitingTasks = new SparseArray<>();
        this.completedTasks = new SparseArray<>();
        this.cachedTasks = new LruCache2<>();

        this.handler = new TaskMessageHandler(Looper.getMainLooper(), this);
        this.downloadDb = DownloadManager.getDownloadInfoManager();
    }

    /**
     * Looks the id up in running, paused, retry, waiting and completed order and returns the first
     * match's status listener. It returns null when no map holds the id; the LRU of listener-only
     * requests is not consulted.
     */
    public synchronized DownloadStatusListener2 getDownloadInfo(int id) {
        DownloadRequest2 t = runningTasks.get(id);
        if (t != null) {
            return t.getStatusListener();
        }
        t = pausedTasks.get(id);
        if (t != null) {
            return t.getStatusListener();
        }
        t = retryTasks.get(id);
        if (t != null) {
            return t.getStatusListener();
        }
        t = waitingTasks.get(id);
        if (t != null) {
            return t.getStatusListener();
        }
        t = completedTasks.get(id);
        if (t != null) {
            return t.getStatusListener();
        }
        return null;
    }

    /**
     * Same lookup order as getDownloadInfo, but returns the request's DownloadHandler; null when
     * the id is in none of the five maps.
     */
    public synchronized DownloadHandler getTaskChunks(int id) {
        DownloadRequest2 t = runningTasks.get(id);
        if (t != null) {
            return t.getDownloadHandler();
        }
        t = pausedTasks.get(id);
        if (t != null) {
            return t.getDownloadHandler();
        }
        t = retryTasks.get(id);
        if (t != null) {
            return t.getDownloadHandler();
        }
        t = waitingTasks.get(id);
        if (t != null) {
            return t.getDownloadHandler();
        }
        t = completedTasks.get(id);
        if (t != null) {
            return t.getDownloadHandler();
        }
        return null;
    }

    /**
     * Entry point for starting or restarting a request. A null request or missing info is ignored.
     */
    public void enqueueTask(DownloadRequest2 task) {
        if (task == null) {
            return;
        }
        DownloadInfo info = task.getDownloadInfo();
        if (info == null) {
            return;
        }
        // Clears the Wi-Fi wait flag first. Callers that still need it, such as resumeTasks, set
        // it again after this returns.
        info.setWaitForWifi(false);
        // DIRECT requests bypass the queue and start at once with their alarm cancelled. Any other
        // chunk mode goes through queueTask's ordering rules.
        if (info.getChunkMode() != ChunkMode.DIRECT) {
            queueTask(task);
        } else {
            scheduleTask(task, true);
        }
    }

    /**
     * Same lookup order as getDownloadInfo, returning the request's Verifier, or null when the id
     * is in none of the maps.
     */
    public synchronized Verifier getTaskStats(int id) {
        DownloadRequest2 t = runningTasks.get(id);
        if (t != null) {
            return t.getVerifier();
        }
        t = pausedTasks.get(id);
        if (t != null) {
            return t.getVerifier();
        }
        t = retryTasks.get(id);
        if (t != null) {
            return t.getVerifier();
        }
        t = waitingTasks.get(id);
        if (t != null) {
            return t.getVerifier();
        }
        t = completedTasks.get(id);
        if (t != null) {
            return t.getVerifier();
        }
        return null;
    }


    public abstract boolean isTaskActive(int id);

    public abstract void onTaskFinished(DownloadTask task);

    /**
     * Prefers the stored record. Only when the store has none is the running map consulted;
     * paused, retry, waiting and completed requests are not checked here.
     */
    public DownloadInfo getCachedInfo(int id) {
        DownloadInfo info = downloadDb.getInfoById(id);
        if (info == null) {
            //db中没有时从内存缓存中获取
            synchronized (runningTasks) {
                DownloadRequest2 t = runningTasks.get(id);
                if (t != null) {
                    info = t.getDownloadInfo();
                }
            }
        }
        return info;
    }

    /**
     * 启动下载任务
     */
    private void scheduleTask(DownloadRequest2 task, boolean needRestart) {
        // A null request or info is ignored without any report.
        if (task == null) return;
        DownloadInfo info = task.getDownloadInfo();
        if (info == null) {
            return;
        }
        // A request missing required info is reported as error 1003, with its url, name and extra
        // in the message, and is never placed in runningTasks.
        if (info.isInfoIncomplete()) {
            StatReporter.sendTaskStat(task.getFileCheckListener(), info, new DownloadException(1003, decodeString("").intern() + info.getUrl() + decodeString("").intern() + info.getName() + decodeString("").intern() + info.getExtra()), info != null ? info.getStatus() : 0);
            return;
        }
        final int taskId = info.getId();
        // Callers restarting a task pass true so a pending alarm is cancelled. cancelAlarm also
        // moves status 7 to 5. restoreFromCache passes false, leaving both untouched.
        if (needRestart) {
            cancelAlarm(info);
        }
        // The id is removed from every non-running map so that, once started, it lives only in
        // runningTasks. Each map is locked on its own for its check and removal.
        synchronized (retryTasks) {
            if (retryTasks.get(taskId) != null) {
                retryTasks.remove(taskId);
            }
        }
        synchronized (pausedTasks) {
            if (pausedTasks.get(taskId) != null) {
                pausedTasks.remove(taskId);
            }
        }

        synchronized (waitingTasks) {
            if (waitingTasks.get(taskId) != null) {
                waitingTasks.remove(taskId);
            }
        }
        synchronized (completedTasks) {
            if (completedTasks.get(taskId) != null) {
                completedTasks.remove(taskId);
            }
        }
        // With flag 512 an already active id gets the new request merged into its running entry,
        // or inserted if the running map lacks it, before the active check below.
        if (DownloadUtils.hasFlag(512)) {
            if (isTaskActive(taskId)) {
                synchronized (runningTasks) {
                    DownloadRequest2 currentTask = runningTasks.get(taskId);
                    if (currentTask != null) {
                        currentTask.mergeFrom(task);
                    } else {
                        runningTasks.put(taskId, task);
                    }
                }
            }
        }
        // An active, unfinished id is not started twice. Listeners may be re-notified of the
        // current status, and the attempt is reported as error 1003.
        if (isTaskActive(taskId) && !info.isDownloadOver()) {
            DownloadLogger.debug(decodeString("").intern(), decodeString("").intern());
            if (info.isShowNotificationForNetworkResumed()) {
                notifyTaskStatus(info.getStatus(), null, task);
            }
            StatReporter.sendTaskStat(task.getFileCheckListener(), info, new DownloadException(1003, decodeString("").intern()), info != null ? info.getStatus() : 0);
            return;
        } else {
            // A finished download being scheduled again is marked with substatus RESTART before it
            // is stored.
            if (info.isDownloadOver()) {
                info.setSubStatus(SubStatus.RESTART);
            }
        }

        // Flag 32768 pulls out the listener-only request that setListenerAndNotify parked in the
        // LRU. Its listeners are merged into this request, so registrations made before the task
        // existed are not lost.
        if (DownloadUtils.hasFlag(32768)) {
            DownloadRequest2 cached;
            synchronized (cachedTasks) {
                cached = this.cachedTasks.remove(taskId);
            }
            if (cached != null) {
                task.mergeFrom(cached);
            }
        }
        // Guards against repeated starts. For example, a previous start at uptime 10000 and now
        // 10030 gives 30 < 50, so the earlier request's status is checked. At 10060 the gap is 60,
        // and the request is stored directly.
        synchronized (runningTasks) {
            Long lastStartTime = lastStartTimes.get(taskId);
            long lastStart = lastStartTime != null ? lastStartTime : 0;
            long now = SystemClock.uptimeMillis();
            if (now - lastStart < 50) {
                DownloadRequest2 lastTask = runningTasks.get(taskId);
                int lastStatus = 0;
                boolean pendingOrRunning = false;
                if (lastTask != null) {
                    DownloadInfo lastTaskInfo = lastTask.getDownloadInfo();
                    if (lastTaskInfo != null) {
                        lastStatus = lastTaskInfo.getStatus();
                        pendingOrRunning = lastStatus == 0 && StatusChecker.isStoppable(lastStatus);
                    }
                }
                if (pendingOrRunning) {
                    DownloadLogger.debug(decodeString("").intern(), decodeString("").intern() + lastStatus);
                    if (lastStatus >= 0 && lastStatus < 2) {
                        notifyTaskStatus(info.getStatus(), null, task);
                    } else {
                        if (info.isShowNotificationForNetworkResumed()) {
                            notifyTaskStatus(info.getStatus(), null, task);
                        } else {
                            StatReporter.sendTaskStat(task.getFileCheckListener(), info, new DownloadException(1003, decodeString("").intern()), info != null ? info.getStatus() : 0);
                            runningTasks.put(taskId, task);
                            lastStartTimes.put(taskId, now);
                            onTaskUpdated(taskId, task);
                        }
                    }
                } else {
                    // Records the start time before calling the subclass hook, so a second call
                    // arriving within 50 ms sees this start.
                    runningTasks.put(taskId, task);
                    lastStartTimes.put(taskId, now);
                    onTaskUpdated(taskId, task);
                }
            } else {
                // The normal path: the request replaces any running entry for the id, the start
                // time is stamped, and onTaskUpdated lets the subclass act on it.
                runningTasks.put(taskId, task);
                lastStartTimes.put(taskId, now);
                onTaskUpdated(taskId, task);
            }
        }
    }



    /**
     * Returns true whenever the waiting map holds the id with info, even if it is not restarted
     * because it is not in retry-delay wait. A request rebuilt from the store is scheduled when
     * eligible, but the method still returns false.
     */
    public synchronized boolean restoreFromCache(int taskId) {
        DownloadRequest2 task = waitingTasks.get(taskId);
        if (task != null) {
            DownloadInfo info = task.getDownloadInfo();
            if (info != null) {
                if (info.isRetryDelayWaiting()) {
                    // Passes needRestart false, so the alarm is not cancelled and a status of 7 is
                    // left as is.
                    scheduleTask(task, false);
                }
                return true;
            }
        }
        DownloadInfo info = downloadDb.getInfoById(taskId);
        if (info != null && info.isRetryDelayWaiting()) {
            // No in-memory request exists, so a fresh request is built from the stored info alone,
            // without listeners.
            DownloadRequest2 newTask = new DownloadRequest2(info);
            scheduleTask(newTask, false);
        }
        return false;

    }

    protected abstract void onTaskUpdated(int id, DownloadRequest2 task);

    /**
     * Moves a request between the state maps for a reported status. Statuses -7 and -1 go to
     * retry, -6 and -3 to paused, 7 to waiting, 8 to completed, and -4 drops the request. Any
     * other status leaves the maps unchanged.
     */
    public synchronized void updateStatus(final int downloadId, int status) {
        switch (status) {
            case -7:
            case -1: {
                DownloadRequest2 task = runningTasks.get(downloadId);
                if (task != null) {
                    // An existing retry entry is kept rather than overwritten; the running entry
                    // is removed either way.
                    if (retryTasks.get(downloadId) == null) {
                        retryTasks.put(downloadId, task);
                    }
                    runningTasks.remove(downloadId);
                }
                removeHeadAndStartNext(downloadId);
                break;
            }
            // Status -6 moves the request to paused but, unlike -3, does not advance the queue.
            case -6: {
                DownloadRequest2 task = runningTasks.get(downloadId);
                pausedTasks.put(downloadId, task);
                runningTasks.remove(downloadId);
                break;
            }
            case -4: {
                runningTasks.remove(downloadId);
                removeHeadAndStartNext(downloadId);
                break;
            }
            case -3: {
                DownloadRequest2 task = runningTasks.get(downloadId);
                pausedTasks.put(downloadId, task);
                runningTasks.remove(downloadId);
                removeHeadAndStartNext(downloadId);
                break;
            }
            // Status 8 copies the request into completedTasks but leaves it in runningTasks as
            // well.
            case 8: {
                DownloadRequest2 task = runningTasks.get(downloadId);
                if (task != null && completedTasks.get(downloadId) == null) {
                    completedTasks.put(downloadId, task);
                }
                removeHeadAndStartNext(downloadId);
                break;
            }
            // Status 7 parks the request in waitingTasks, where restoreFromCache can later restart
            // it.
            case 7: {
                DownloadRequest2 task = runningTasks.get(downloadId);
                if (task != null) {
                    if (waitingTasks.get(downloadId) == null) {
                        waitingTasks.put(downloadId, task);
                    }
                    runningTasks.remove(downloadId);
                }
                removeHeadAndStartNext(downloadId);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Advances the queue after the id reports a terminal status. Example: with queue [A, B], A
     * reporting -1 polls A and schedules B, which stays as the new head. If the reporting id is
     * not the head, nothing is polled and the head goes through scheduleTask again, subject to its
     * active and 50 ms checks.
     */
    private void removeHeadAndStartNext(int downloadId) {
        // Unlocked quick exit; the queue is checked again under its lock before the head is read.
        if (taskQueue.isEmpty()) {
            return;
        }
        synchronized (taskQueue) {
            DownloadRequest2 current = taskQueue.getFirst();
            if (current != null && current.getDownloadId() == downloadId) {
                taskQueue.poll();
            }
            if (!taskQueue.isEmpty()) {
                DownloadRequest2 nextRequest = taskQueue.getFirst();
                if (nextRequest != null) {
                    scheduleTask(nextRequest, true);
                }
            }
        }
    }

    /**
     * Decodes a message as id in arg1, status in what and an optional exception in obj. Listeners
     * are notified before updateStatus relocates the request. Messages for ids not in runningTasks
     * are dropped.
     */
    @Override
    public void onMessage(Message msg) {
        int taskId = msg.arg1;
        DownloadException dex = null;
        if (msg.obj instanceof Exception) {
            dex = (DownloadException) msg.obj;
        }
        // Locks the class object, while updateStatus, called inside, also takes the instance lock.
        synchronized (AbstractTaskCache.class) {
            DownloadRequest2 task = runningTasks.get(taskId);
            if (task != null) {
                notifyTaskStatus(msg.what, dex, task);
                updateStatus(taskId, msg.what);
            }
        }
    }

    protected abstract void removeTaskState(int downloadId);

    /**
     * Calls restartTask for every id the subclass reports; a null id list does nothing.
     */
    public void restartAllTasks() {
        List<Integer> taskIds = getAllTaskIds();
        if (taskIds == null) return;
        for (Integer taskId : taskIds) {
            restartTask(taskId);
        }
    }


    /**
     * Applies the queue ordering for non-DIRECT requests. An empty queue starts the request and
     * makes it the head. TAIL mode moves the request to the back. Any other mode restarts the
     * current head and pushes the new request in front of it.
     */
    private void queueTask(DownloadRequest2 task) {
        if (task == null) {
            return;
        }
        DownloadInfo info = task.getDownloadInfo();
        if (info == null) {
            return;
        }
        try {
            synchronized (taskQueue) {
                // The request is scheduled before being queued, so it becomes the head right after
                // it has been started.
                if (taskQueue.isEmpty()) {
                    scheduleTask(task, true);
                    taskQueue.put(task);
                } else {
                    // Example for TAIL: queue [A, B] with B resubmitted removes the earlier B,
                    // appends it again to give [A, B], and calls delete on a runner for it. If B
                    // were the active head, the call returns with nothing changed.
                    if (info.getChunkMode() == ChunkMode.TAIL) {
                        if (taskQueue.getFirst().getDownloadId() == task.getDownloadId()) {
                            if (isTaskActive(task.getDownloadId())) {
                                return;
                            }
                        }
                        Iterator<DownloadRequest2> iterator = taskQueue.iterator();
                        while (iterator.hasNext()) {
                            DownloadRequest2 request = iterator.next();
                            if (request != null && request.getDownloadId() == task.getDownloadId()) {
                                iterator.remove();
                                break;
                            }
                        }
                        taskQueue.put(task);
                        new DownloadTaskRunner(task, handler).delete();
                    } else {
                        // Example for other modes: queue [A, B] with new request C calls
                        // restartTask(A), schedules C and yields [C, A, B]. Resubmitting A while A
                        // is active leaves everything unchanged.
                        DownloadRequest2 head = taskQueue.getFirst();
                        if (head.getDownloadId() == task.getDownloadId() && isTaskActive(task.getDownloadId())) {
                            //如果重复提交，则什么都不做；
                            return;
                        }
                        restartTask(head.getDownloadId());
                        scheduleTask(task, true);
                        if (head.getDownloadId() != task.getDownloadId()) {
                            //同一个task不需要再重新插入队列
                            taskQueue.putFirst(task);
                        }
                    }
                }
            }
        } catch (InterruptedException ignored) {
        }

    }

    /**
     * Looks in the retry map first, then the waiting map. A match has its Wi-Fi wait cleared and
     * is re-enqueued, returning true; otherwise it returns false.
     */
    public synchronized boolean pauseWaitingTask(int id) {
        DownloadRequest2 task = retryTasks.get(id);
        if (task == null) {
            task = waitingTasks.get(id);
        }
        if (task != null) {
            DownloadInfo info = task.getDownloadInfo();
            if (info != null) {
                info.setWaitForWifi(false);

            }
            enqueueTask(task);
            return true;
        }
        return false;
    }

    /**
     * Runs only while Wi-Fi is connected. Each running request whose task key is in the list and
     * which is waiting for Wi-Fi is marked auto-resumed, re-enqueued, and reported to the global
     * status listener with arguments 5 and 2. Any exception is printed and ends the scan.
     */
    public synchronized void resumeTasks(List<String> location) {
        try {
            if (!DownloadUtils2.isWifiConnected(DownloadManager.getAppContext())) {
                return;
            }
            for (int i = 0; i < runningTasks.size(); i++) {
                int key = runningTasks.keyAt(i);
                DownloadRequest2 downloadRequest = runningTasks.get(key);
                if (downloadRequest == null) {
                    continue;
                }
                DownloadInfo downloadInfo = downloadRequest.getDownloadInfo();
                if (downloadInfo != null && downloadInfo.getTaskKey() != null && location.contains(downloadInfo.getTaskKey()) && needsWifi(downloadInfo)) {
                    downloadInfo.setAutoResumed(true);
                    downloadInfo.setShowNotificationForNetworkResumed(true);
                    enqueueTask(downloadRequest);
                    // Set after enqueueTask, which clears the flag, so the request still reads as
                    // waiting for Wi-Fi afterwards.
                    downloadInfo.setWaitForWifi(true);
                    DownloadStatusListener l = DownloadManager2.getInstance(DownloadManager.getAppContext()).getGlobalConfig();
                    if (l != null) {
                        l.onStatusChanged(downloadInfo, 5, 2);
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Compares the argument with each info's task key, not its url, unlike loadTasksByUrl. An
     * empty argument returns null; no matches return an empty list.
     */
    public List<DownloadInfo> findTasksByUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;
        List<Integer> taskIds = getAllTaskIds();
        Iterator<Integer> iterator = taskIds.iterator();

        List<DownloadInfo> infoList = new ArrayList<>();
        while (iterator.hasNext()) {
            // Uses getCachedInfo, so each id resolves from the store first and from the running
            // map only as a fallback.
            DownloadInfo info = getCachedInfo(iterator.next());
            if (info != null && url.equals(info.getTaskKey())) {
                infoList.add(info);
            }
        }
        return infoList;
    }


    /**
     * Runs on the background executor after a cancel. With delete true all download files are
     * removed; otherwise only the file at save path plus name is removed. Data is reset, and the
     * id is cleared from the maps, LRU and settings. Any throwable is printed and stops the
     * remaining steps.
     */
    private synchronized void deleteTaskRecord(int taskId, boolean delete) {

        try {
            DownloadInfo info = downloadDb.getInfoById(taskId);
            if (info != null) {
                if (delete) {
                    DownloadUtils2.deleteDownloadFiles(info);
                } else {
                    DownloadUtils2.deleteFileIfExists(info.getSavePath(), info.getName());
                }
                info.resetDownloadData();
            }
            try {
                downloadDb.isPaused(taskId);

            } catch (SQLiteException e) {
                e.printStackTrace();
            }
            // Reuses the -4 branch of updateStatus to drop the running entry and advance the queue
            // if this id was its head.
            updateStatus(taskId, -4);

            if (retryTasks.get(taskId) != null) {
                retryTasks.remove(taskId);
            }
            if (pausedTasks.get(taskId) != null) {
                pausedTasks.remove(taskId);
            }
            synchronized (cachedTasks) {
                cachedTasks.remove(taskId);
            }
            // Per-id settings are dropped last, after the in-memory caches are cleared.
            SettingsProvider.remove(taskId);

        } catch (Throwable e) {
            e.printStackTrace();
        }




    }

    /**
     * Searches the store by the given string. Only when it returns null or nothing does it scan
     * running requests, comparing each info's url. An empty argument returns null.
     */
    public List<DownloadInfo> loadTasksByUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;
        List<DownloadInfo> list = downloadDb.findInfosByName(url);
        if (list == null || list.isEmpty()) {
            synchronized (runningTasks) {
                list = new ArrayList<>();
                int size = runningTasks.size();
                for (int i = 0; i < size; i++) {
                    DownloadRequest2 request2 = runningTasks.valueAt(i);
                    if (request2 != null && request2.getDownloadInfo() != null) {
                        if (url.equals(request2.getDownloadInfo().getUrl())) {
                            list.add(request2.getDownloadInfo());
                        }
                    }
                }
                return list;
            }
        }
        return list;
    }

    /**
     * Attaches a listener to the id's request. If the task is not active, it replays a final
     * result to that listener: onSuccess for status -3, onFailure with code 1000 for status -1.
     * When no request exists and flag 32768 is set, the listener is parked on an LRU request built
     * from the stored info, for scheduleTask to merge later.
     */
    public synchronized void setListenerAndNotify(int taskId, int requestId, DownloadListener listener,
                                                  DownloadMode mode, boolean needClear, boolean notify) {

        DownloadRequest2 task = findTask(taskId);
        if (task != null) {
            task.addListener(requestId, listener, mode, needClear);
            final DownloadInfo info = task.getDownloadInfo();
            if (notify && info != null) {
                // Active tasks get no replay, since their listeners hear later statuses through
                // onMessage.
                if (!isTaskActive(taskId)) {
                    if(mode == DownloadMode.PRIMARY || mode == DownloadMode.SECONDARY) {
                        boolean shouldNotify = true;
                        // Secondary listeners get the replay only when the info allows
                        // notifications. Modes other than PRIMARY and SECONDARY never get it.
                        if (mode == DownloadMode.SECONDARY && !info.canShowNotification()) {
                            shouldNotify = false;
                        }
                        if (shouldNotify) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (info != null && listener != null) {
                                        if (info.getStatus() == -3) {
                                            listener.onSuccess(info);
                                        } else if (info.getStatus() == -1) {
                                            listener.onFailure(info, new DownloadException(1000, decodeNotifyText("").intern()));
                                        }
                                    }
                                }

                                private static String decodeNotifyText(String text) {
                                    StringBuilder builder = new StringBuilder();
                                    char[] chars = text.toCharArray();
                                    for (int i = 0; i < chars.length; i++) {
                                        switch (i % 4) {
                                            case 0:
                                                builder.append((char) (chars[i] ^ 0x4240d));
                                                break;
                                            case 1:
                                                builder.append((char) (chars[i] ^ 0x58706843));
                                                break;
                                            case 2:
                                                builder.append((char) (chars[i] ^ 0x83ff6c41));
                                                break;
                                            default:
                                                builder.append((char) ~chars[i]);
                                                break;
                                        }
                                    }
                                    return builder.toString();
                                }
                            });
                        }
                    }
                }
            }
        } else if (DownloadUtils.hasFlag(32768)) {
            DownloadInfo info = downloadDb.getInfoById(taskId);
            // Nothing is parked for a missing record or one already at status -3.
            if (info != null && info.getStatus() != -3) {
                DownloadRequest2 request = this.cachedTasks.get(taskId);
                if (request == null) {
                    request = new DownloadRequest2(info);
                    synchronized (cachedTasks) {
                        this.cachedTasks.put(taskId, request);
                    }
                }
                request.addListener(requestId, listener, mode, needClear);
            }
        }
    }

    /**
     * Only running requests are affected: the info is flagged as a first download and the request
     * is re-enqueued. Unknown ids do nothing.
     */
    public synchronized void markTaskRetry(int taskId) {
        DownloadRequest2 task = runningTasks.get(taskId);
        if (task != null) {
            DownloadInfo info = task.getDownloadInfo();
            if (info != null) {
                info.setFirstDownload(true);
                enqueueTask(task);
            }
        }
    }

    /**
     * Searches running, retry, paused, waiting and completed in that order and returns the first
     * hit. Note that retry precedes paused here, unlike getDownloadInfo. The LRU is not searched.
     */
    private DownloadRequest2 findTask(int downloadInfo) {
        DownloadRequest2 task = runningTasks.get(downloadInfo);
        if (task == null) {
            task = retryTasks.get(downloadInfo);
            if (task == null) {
                task = pausedTasks.get(downloadInfo);
                if (task == null) {
                    task = waitingTasks.get(downloadInfo);
                    if (task == null) {
                        task = completedTasks.get(downloadInfo);
                    }
                }
            }
        }
        return task;
    }

    /**
     * Only the running and retry maps count. Id 0 always yields false.
     */
    public synchronized boolean hasTask(int downloadId) {
        return downloadId != 0
                && (runningTasks != null && runningTasks.get(downloadId) != null
                || retryTasks != null && retryTasks.get(downloadId) != null);
    }

    /**
     * Dispatches the status to primary listeners with the boolean argument true, and to secondary
     * listeners with the info's notification permission. A null request does nothing.
     */
    private void notifyTaskStatus(int status, DownloadException e, DownloadRequest2 task) {
        if (task != null) {
            DownloadInfo info = task.getDownloadInfo();
            final SparseArray<DownloadListener> listeners = task.getListenersByMode(DownloadMode.PRIMARY);
            final SparseArray<DownloadListener> secondaryListeners = task.getListenersByMode(DownloadMode.SECONDARY);
            final boolean needAuto = info != null && info.canShowNotification();
            ListenerDispatcher.dispatch(status, listeners, true, info, e);
            ListenerDispatcher.dispatch(status, secondaryListeners, needAuto, info, e);
        }
    }

    /**
     * Updates the stored total bytes when a record exists, then always calls the subclass hook
     * with the same values.
     */
    public void setTaskSizeAndStatus(int downloadId, long totalLength) {
        DownloadInfo info = downloadDb.getInfoById(downloadId);
        if (info != null) {
            info.setTotalBytes(totalLength);
        }
        onTaskSizeChanged(downloadId, totalLength);
    }

    /**
     * Returns true for any completed-map entry with info. A finished download found there is also
     * re-enqueued as a side effect.
     */
    public synchronized boolean isTaskCompleted(int id) {
        DownloadRequest2 task = completedTasks.get(id);
        if (task != null) {
            DownloadInfo info = task.getDownloadInfo();
            if (info != null) {
                if (info.isDownloadOver()) {
                    enqueueTask(task);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * True only for Wi-Fi-only downloads that are currently flagged as waiting for Wi-Fi; false
     * for null or any other info.
     */
    private boolean needsWifi(DownloadInfo downloadInfo) {
        if (downloadInfo == null) return false;
        boolean ok = false;
        if (downloadInfo.isOnlyWifi()) {
            ok = downloadInfo.isWaitForWifi();
        }
        return ok;
    }

    /**
     * Only a running request gets the listener; ids in other maps are left unchanged.
     */
    public void setDownloadInfoListener(int downloadId, DownloadStatusListener2 listener) {
        synchronized (runningTasks) {
            DownloadRequest2 task = runningTasks.get(downloadId);
            if (task != null) {
                task.setStatusListener(listener);
            }
        }
    }

    /**
     * Same as setListenerAndNotify with notify true, so inactive tasks replay their final result
     * to the new listener.
     */
    public synchronized void registerListener(int taskId, int requestId, DownloadListener listener, DownloadMode mode, boolean needClear) {
        setListenerAndNotify(taskId, requestId, listener, mode, needClear, true);
    }

    /**
     * Cancels any alarm at once, posts notification removal to the main handler, then on the
     * background executor calls createWorker before deleteTaskRecord for the same id.
     */
    public void cancelTaskAndDelete(final int taskId, final boolean delete) {
        DownloadInfo info = downloadDb.getInfoById(taskId);
        if (info != null) {
            cancelAlarm(info);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                DownloadNotificationManager.getInstance().removeAndCancel(taskId);
            }

            private static String decodeCancelNotificationText(String text) {
                StringBuilder builder = new StringBuilder();
                char[] chars = text.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            builder.append((char) (chars[i] ^ 0x3e4e3));
                            break;
                        case 1:
                            builder.append((char) (chars[i] ^ 0x58560623));
                            break;
                        case 2:
                            builder.append((char) (chars[i] ^ 0x42fd6f42));
                            break;
                        default:
                            builder.append((char) ~chars[i]);
                            break;
                    }
                }
                return builder.toString();
            }
        });
        DownloadManager.executeOnDefault(new Runnable() {
            @Override
            public void run() {
                createWorker(taskId);
                deleteTaskRecord(taskId, delete);
            }

            private static String decodeDeleteText(String text) {
                StringBuilder builder = new StringBuilder();
                char[] chars = text.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            builder.append((char) (chars[i] ^ 0x2f55e));
                            break;
                        case 1:
                            builder.append((char) (chars[i] ^ 0x56d8ba4b));
                            break;
                        case 2:
                            builder.append((char) (chars[i] ^ 0x13e7fa44));
                            break;
                        default:
                            builder.append((char) ~chars[i]);
                            break;
                    }
                }
                return builder.toString();
            }
        }, true);
    }

    /**
     * Follows the same steps as cancelTaskAndDelete, but finishes with removeTaskRecord, which
     * rewrites the stored record instead of reporting status -4.
     */
    public void resetTask(final int taskId, final boolean delete) {
        DownloadInfo info = downloadDb.getInfoById(taskId);
        if (info != null) {
            cancelAlarm(info);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                DownloadNotificationManager.getInstance().removeAndCancel(taskId);
            }

            private static String decodeResetNotificationText(String text) {
                StringBuilder builder = new StringBuilder();
                char[] chars = text.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            builder.append((char) (chars[i] ^ 0x33909));
                            break;
                        case 1:
                            builder.append((char) (chars[i] ^ 0x581bd6a9));
                            break;
                        case 2:
                            builder.append((char) (chars[i] ^ 0x1bd24ebe));
                            break;
                        default:
                            builder.append((char) ~chars[i]);
                            break;
                    }
                }
                return builder.toString();
            }
        });
        DownloadManager.executeOnDefault(new Runnable() {
            @Override
            public void run() {
                createWorker(taskId);
                removeTaskRecord(taskId, delete);
            }

            private static String decodeResetText(String text) {
                StringBuilder builder = new StringBuilder();
                char[] chars = text.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            builder.append((char) (chars[i] ^ 0x3afa2));
                            break;
                        case 1:
                            builder.append((char) (chars[i] ^ 0x5846293f));
                            break;
                        case 2:
                            builder.append((char) (chars[i] ^ 0xe8e18157));
                            break;
                        default:
                            builder.append((char) ~chars[i]);
                            break;
                    }
                }
                return builder.toString();
            }
        }, true);
    }



    /**
     * Acts only on status 7 or a non-default download type. It resets status to 5 and type to
     * DEFAULT, then cancels the alarm by rebuilding the matching one-shot PendingIntent. Any
     * throwable is printed.
     */
    private void cancelAlarm(DownloadInfo info) {
        try {
            if (info != null && (info.getStatus() == 7 || info.getDownloadType() != DownloadType.DEFAULT)) {
                info.setStatus(5);
                info.setDownloadType(DownloadType.DEFAULT);
                AlarmManager alarmManager = DownloadManager.getAlarmManager();
                // The rebuilt intent must match the one scheduled earlier in action, target
                // service class and request code (the download id), or the cancel has no effect;
                // extras are not part of that match.
                Intent intent = new Intent(decodeString("").intern());
                intent.putExtra(decodeString("").intern(), info.getId());
                intent.setClass(DownloadManager.getAppContext(), DownloadHandleService.class);
                PendingIntent pendingIntent = PendingIntent.getService(DownloadManager.getAppContext(), info.getId(), intent, PendingIntent.FLAG_ONE_SHOT);
                alarmManager.cancel(pendingIntent);
                DownloadLogger.debug(decodeString("").intern(), decodeString("").intern());
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops a task so it can be started again. Status 11 is refused with false. Otherwise subclass
     * state for the id is removed first. It returns true only when a running runner was cancelled
     * or the stored status was changed to -2.
     */
    public boolean restartTask(int taskId) {
        DownloadLogger.debug(decodeString("").intern(), decodeString("").intern());
        DownloadInfo info = downloadDb.getInfoById(taskId);
        if (info != null && info.getStatus() == 11) {
            return false;
        }
        removeTaskState(taskId);
        // With no stored record, only a running request can be stopped, by cancelling its runner.
        if (info == null) {
            synchronized (runningTasks) {
                DownloadRequest2 task = runningTasks.get(taskId);
                if (task != null) {
                    new DownloadTaskRunner(task, handler).cancel();
                    return true;
                }
            }
        } else {
            cancelAlarm(info);
            // Status 1 is stopped through its running runner. Other stoppable statuses are only
            // marked -2, without touching any runner.
            if (info.getStatus() == 1) {
                synchronized (runningTasks) {
                    DownloadRequest2 task = runningTasks.get(taskId);
                    if (task != null) {
                        new DownloadTaskRunner(task, handler).cancel();
                        return true;
                    }
                }
            } else if (StatusChecker.isStoppable(info.getStatus())) {
                info.setStatus(-2);
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the background executor after a reset. Files are removed per the delete flag, and
     * the info's data is reset. The stored record is then deleted and inserted again from the same
     * info, so the reset values are what remain stored. Unlike deleteTaskRecord, it leaves
     * runningTasks and the queue untouched.
     */
    private synchronized void removeTaskRecord(int taskId, boolean delete) {

        try {
            DownloadInfo info = downloadDb.getInfoById(taskId);
            if (info != null) {
                DownloadUtils2.deleteDownloadFilesOptional(info, delete);
                info.resetDownloadData();
            }
            try {
                downloadDb.removeInfo(taskId);

                downloadDb.insertInfo(info);

            } catch (SQLiteException e) {
                e.printStackTrace();
            }
            // Clears the retry and paused entries, the LRU entry and per-id settings, as in
            // deleteTaskRecord.
            if (retryTasks.get(taskId) != null) {
                retryTasks.remove(taskId);
            }
            if (pausedTasks.get(taskId) != null) {
                pausedTasks.remove(taskId);
            }
            synchronized (cachedTasks) {
                cachedTasks.remove(taskId);
            }
            SettingsProvider.remove(taskId);

        } catch (Throwable e) {
            e.printStackTrace();
        }



    }

    /**
     * Scans the retry map, not the paused one. Each request whose task key is in the list is
     * marked auto-resumed and re-enqueued when it is not Wi-Fi-only or Wi-Fi is connected. Any
     * exception is printed and ends the scan.
     */
    public synchronized void pauseTasks(List<String> location) {
        try {
            boolean isWifiConnected = true;
            // Without flag 1048576, Wi-Fi is treated as connected, so Wi-Fi-only requests are
            // re-enqueued too.
            if (DownloadUtils.hasFlag(1048576)) {
                isWifiConnected = DownloadUtils2.isWifiConnected(DownloadManager.getAppContext());
            }
            for (int i = 0; i < retryTasks.size(); i++) {
                int key = retryTasks.keyAt(i);
                DownloadRequest2 downloadEntity2 = retryTasks.get(key);
                if (downloadEntity2 == null) {
                    continue;
                }
                DownloadInfo downloadInfo = downloadEntity2.getDownloadInfo();
                if (downloadInfo != null && downloadInfo.getTaskKey() != null && location.contains(downloadInfo.getTaskKey()) && (!downloadInfo.isOnlyWifi() || isWifiConnected)) {
                    downloadInfo.setAutoResumed(true);
                    downloadInfo.setShowNotificationForNetworkResumed(true);
                    enqueueTask(downloadEntity2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the listener to the request found through findTask, or else to one already parked in
     * the LRU. Unlike setListenerAndNotify, it never creates an LRU entry and never replays a
     * result.
     */
    public synchronized void setListener(int taskId, int taskIdentifier, DownloadListener listener, DownloadMode mode, boolean needClear) {
        DownloadRequest2 task = findTask(taskId);
        if (task == null) {
            task = cachedTasks.get(taskId);
        }
        if (task != null) {
            task.addListener(taskIdentifier, listener, mode, needClear);
        }
    }

    /**
     * Called on the background executor by cancelTaskAndDelete and resetTask before their record
     * cleanup; its return value is not used there.
     */
    protected abstract DownloadTask createWorker(int downloadId);

    /**
     * A running request has its Wi-Fi wait cleared and is re-enqueued. Otherwise the retry and
     * waiting maps are tried through pauseWaitingTask. It returns true in every case.
     */
    public synchronized boolean pauseTask(int taskId) {
        DownloadRequest2 task = runningTasks.get(taskId);
        if (task != null) {
            DownloadInfo info = task.getDownloadInfo();
            if (info != null) {
                info.setWaitForWifi(false);
            }
            enqueueTask(task);
        } else {
            // 针对暂停状态
            pauseWaitingTask(taskId);
        }
        return true;
    }

    // 解码混淆字符串
    private static String decodeString(String text) {
        // Maps each character by its index modulo 4. Indices 0 to 2 are XORed with one of three
        // int constants, the result narrowed to char. Index 3 is bitwise complemented.
        StringBuilder builder = new StringBuilder();
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x3d77b));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x58544843));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x1d59588f));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }

}
