/*
 * Re-examines a batch of download tasks and decides, per task and per status, whether to restart
 * the download, re-show an install notification, or park the task until Wi-Fi is available.
 * updateQueue moves work off the main thread onto the downloader's IO executor and then calls
 * processTasks, which samples Wi-Fi once and passes each auto-resumed task to dispatchTask.
 * Retries and reminders are limited by per-task SettingsProvider values: a maximum count, a time
 * window measured from task creation, and a minimum gap since the last attempt. The counters are
 * written back through saveExtraJson. Parked task ids collect in pendingIds, and a one-shot
 * BroadcastReceiver drains that list and re-dispatches the tasks when a broadcast arrives while
 * Wi-Fi is connected.
 */
package com.umeng.download.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The two public methods, updateQueue and getPendingIds, are the queue-store entry points; the
 * private helpers share the two fields below.
 */
public class RetryScheduler implements com.ss.android.socialbase.downloader.downloader.DownloadQueueStore {

    /**
     * Ids of tasks waiting for Wi-Fi, created lazily. dispatchTask adds to it and the receiver's
     * IO-executor task drains it. An id is never stored twice.
     */
    private List<Integer> pendingIds;
    /**
     * Non-null only while a receiver is registered. It is reset to null after the receiver fires
     * or if registration fails, which lets a later batch register a fresh one.
     */
    private BroadcastReceiver networkReceiver;

    @Override
    public void updateQueue(final List<DownloadInfo> downloadTaskList, final int source) {
        // On the main thread the call returns at once and the batch runs later on the IO executor,
        // where exceptions are printed rather than propagated. On any other thread the batch runs
        // inline, so exceptions reach the caller.
        if (DownloadUtils2.isMainThread()) {
            com.ss.android.socialbase.downloader.downloader.DownloadManager.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        processTasks(downloadTaskList, source);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private static String decodeQueueString(String s1) {
                    StringBuilder builder = new StringBuilder();
                    char[] cs = s1.toCharArray();
                    for (int i = 0; i < cs.length; i++) {
                        switch (i % 4) {
                            case 0:
                                {
                                    builder.append((char) (cs[i] ^ 0x42bb6));
                                    break;
                                }
                            case 1:
                                {
                                    builder.append((char) (cs[i] ^ 0x58715086));
                                    break;
                                }
                            case 2:
                                {
                                    builder.append((char) (cs[i] ^ 0x857bd10f));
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
        } else {
            processTasks(downloadTaskList, source);
        }
    }

    private void processTasks(final List<DownloadInfo> tasks, final int source) {
        // A null or empty batch returns before any listener callback and before any receiver
        // registration.
        if (tasks == null || tasks.isEmpty()) {
            return;
        }

        // The listener sees the whole batch before any filtering, including null and
        // non-auto-resumed entries. This happens even when the app context turns out to be
        // missing.
        TaskEventListener listener = com.ss.android.socialbase.appdownloader.AppDownloadManager.getInstance().getTaskEventListener();
        if (listener != null) {
            listener.onTasksChecked(tasks);
        }
        Context context = com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext();
        if (context == null) {
            return;
        }
        // Wi-Fi is sampled once, so every task in the batch is judged against the same
        // connectivity state.
        boolean isWifi = DownloadUtils2.isWifiConnected(context);
        for (DownloadInfo task : tasks) {
            if (task == null ) {
                continue;
            }
            if (!task.isAutoResumed()){
                continue;
            }
            dispatchTask(context, task, isWifi, source);
        }

        // The receiver is registered only when at least one id is waiting and none is registered
        // yet, so repeated batches don't stack receivers.
        if (pendingIds != null && !pendingIds.isEmpty()) {
            if (networkReceiver == null) {
                networkReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(final Context context, Intent intent) {
                        final Context appContext = context.getApplicationContext();
                        // A broadcast that arrives without Wi-Fi is ignored and leaves the
                        // receiver registered for the next one.
                        if (!DownloadUtils2.isWifiConnected(appContext)) {
                            return;
                        }
                        DownloadLogger.debug(decodeStringB("").intern(), decodeStringB("").intern());
                        com.ss.android.socialbase.downloader.downloader.DownloadManager.getIoExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (pendingIds == null || pendingIds.isEmpty()) {
                                        return;
                                    }
                                    // The ids are copied to an array so the list can be emptied
                                    // before dispatch. The loop walks the copy, so anything
                                    // dispatchTask adds to pendingIds doesn't disturb it.
                                    Integer[] ids = new Integer[pendingIds.size()];
                                    ids = pendingIds.toArray(ids);
                                    pendingIds.clear();
                                    for (Integer id : ids) {
                                        // Each task is re-read by id because its status may have
                                        // changed since it was parked; ids with no stored task are
                                        // dropped.
                                        DownloadInfo task = com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(appContext).getTaskInfo(id);
                                        if (task == null) {
                                            continue;
                                        }
                                        int status = task.getStatus();
                                        // Only the two statuses that park ids are replayed, with
                                        // isWifi forced true and source 2. Because isWifi is true,
                                        // neither parking branch in dispatchTask can be reached,
                                        // so a replay never re-queues the id.
                                        if (status == -5) {
                                            dispatchTask(appContext, task, true, 2);
                                        } else if (status == -2) {
                                            if (task.isWaitForWifi()) {
                                                dispatchTask(appContext, task, true, 2);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            private static String decodeRetryString(String s1) {
                                StringBuilder builder = new StringBuilder();
                                char[] cs = s1.toCharArray();
                                for (int i = 0; i < cs.length; i++) {
                                    switch (i % 4) {
                                        case 0:
                                            {
                                                builder.append((char) (cs[i] ^ 0x4d959));
                                                break;
                                            }
                                        case 1:
                                            {
                                                builder.append((char) (cs[i] ^ 0x59d37d3b));
                                                break;
                                            }
                                        case 2:
                                            {
                                                builder.append((char) (cs[i] ^ 0xa0b79451));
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
                        // Unregistering right after posting the runnable means the receiver acts
                        // on at most one Wi-Fi broadcast per registration.
                        try {
                            appContext.unregisterReceiver(networkReceiver);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                        networkReceiver = null;
                    }

                    private static String decodeStringB(String s1) {
                        StringBuilder builder = new StringBuilder();
                        char[] cs = s1.toCharArray();
                        for (int i = 0; i < cs.length; i++) {
                            // Each character is transformed by its position modulo 4. Positions 0
                            // to 2 are XORed with a key, and the char cast keeps only the low 16
                            // bits of the result. Position 3 is bitwise-inverted.
                            switch (i % 4) {
                                case 0:
                                    {
                                        builder.append((char) (cs[i] ^ 0x393bc));
                                        break;
                                    }
                                case 1:
                                    {
                                        builder.append((char) (cs[i] ^ 0x58396a87));
                                        break;
                                    }
                                case 2:
                                    {
                                        builder.append((char) (cs[i] ^ 0xdb044d3e));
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
                };
                // If registration fails, the error is printed and the field is reset so a later
                // batch tries again. The parked ids stay in pendingIds meanwhile.
                try {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(decodeStringA("").intern());
                    context.registerReceiver(networkReceiver, filter);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    networkReceiver = null;
                }
            }
        }
    }

    /**
     * Routes one task by status. Status -5 may restart the download, -3 may re-show an install
     * notification, and -2 handles wait-for-wifi tasks; any other status does nothing. The guard
     * repeats processTasks' filter because the receiver calls this method directly.
     */
    private void dispatchTask(Context context, DownloadInfo task, boolean isWifi, int source) {
        if (task == null || !task.isAutoResumed()) return;
        final int status = task.getStatus();

        // The branch is entered only when the mime type equals a fixed string ignoring case, or
        // the task is not marked downloaded. A null mime type never matches.
        if (status == -5 && (decodeStringA("").intern().equalsIgnoreCase(task.getMimeType()) || !task.isDownloaded())) {
            boolean needRetry = false;
            TaskEventListener listener = null;
            SettingsProvider se = SettingsProvider.get(task.getId());
            // The defaults are 0 attempts, 72 hours and 12 hours. With maxCount 0 the count test
            // fails for any non-negative count, so by default only the wait-for-wifi rule below
            // can trigger a retry.
            final int maxCount = se.getInt(decodeStringA("").intern(), 0);
            final double timeout = se.getDouble(decodeStringA("").intern(), 72.0);
            final double interval = se.getDouble(decodeStringA("").intern(), 12.0);
            final long curTime = System.currentTimeMillis();
            if (task.getSpRetryCount() < maxCount) {
                // Hours are turned into milliseconds in double arithmetic. The default 72 allows
                // up to 72 × 3,600,000 = 259,200,000 ms since creation. The default interval of 12
                // needs more than 43,200,000 ms since the last failed retry.
                if (curTime - task.getCreateTime() < timeout * 60L * 60L * 1000L) {
                    if (curTime - task.getSpLastFailedTime() > interval * 60L * 60L * 1000L) {
                        needRetry = true;
                    }
                }
            }

            // A wait-for-wifi task on Wi-Fi retries regardless of the count, window and gap tests
            // above.
            if (task.isWaitForWifi() && isWifi) {
                needRetry = true;
            }

            boolean insertRetry = false;
            if (needRetry) {
                boolean onlyWifi = se.getInt(decodeStringA("").intern(), 1) == 1;
                boolean useSaveTraffic = se.getInt(decodeStringA("").intern(), 0) == 1;

                // With the defaults (onlyWifi setting 1, save-traffic setting 0), off Wi-Fi this
                // is false || false || true, so the download still starts. A task is parked only
                // when it is off Wi-Fi and both settings equal 1.
                if (isWifi || !onlyWifi || !useSaveTraffic) {
                    enqueueDownload(task, needRetry, onlyWifi);
                    insertRetry = true;
                    // The attempt time and count are updated before saveExtraJson, so the next
                    // check measures the gap and the limit from this attempt.
                    task.setSpLastFailedTime(curTime);
                    task.setSpRetryCount(task.getSpRetryCount() + 1);
                    task.saveExtraJson();
                    if (task.isWaitForWifi() && isWifi) {
                        task.setWaitForWifi(true);
                        // The status service is told about the restart (code 5 with the caller's
                        // source) only for a wait-for-wifi task that restarted on Wi-Fi.
                        com.ss.android.socialbase.downloader.downloader.DownloadStatusListener ds = com.ss.android.socialbase.appdownloader.AppDownloadManager.getInstance().getDownloadService();
                        if (ds != null) {
                            ds.onStatusChanged(task, 5, source);
                        }
                    }
                } else {
                    // Parking path. The id is added only once, however many batches see the task.
                    // The task is flagged wait-for-wifi so the Wi-Fi rules pick it up later, and
                    // it is handed to DownloadRetryScheduler. The counters are not advanced, so
                    // parking doesn't use up a retry.
                    if (pendingIds == null) {
                        pendingIds = new ArrayList<>();
                    }
                    int id = task.getId();
                    if (!pendingIds.contains(id)) {
                        pendingIds.add(id);
                    }
                    task.setWaitForWifi(true);
                    com.ss.android.socialbase.downloader.impls.DownloadRetryScheduler.getInstance().onTaskFailed(task);
                }
            }

            // The log line records the task name, whether a retry was wanted, and whether a
            // download was actually started. The listener receives only the last of these.
            StringBuilder builder = new StringBuilder();
            builder.append(decodeStringA(""))
                    .append(task.getName()).append(decodeStringA("")).append(needRetry)
                    .append(decodeStringA("")).append(insertRetry);
            DownloadLogger.info(decodeStringA("").intern(), builder.toString());
            listener = com.ss.android.socialbase.appdownloader.AppDownloadManager.getInstance().getTaskEventListener();
            if (listener != null) {
                listener.onRetryChecked(task, insertRetry);
            }
        } else if (status == -3 && canRetry(task)) {
            SettingsProvider se = SettingsProvider.get(task.getId());
            // An already installed task stops here, before settings are read and before any
            // counter changes.
            if (com.ss.android.socialbase.appdownloader.InstallHelper.isInstalledAtLeast(context, task)) {
                return;
            }
            final int maxCount = se.getInt(decodeStringA("").intern(), 0);
            final double timeout = se.getDouble(decodeStringA("").intern(), 72.0);
            final double interval = se.getDouble(decodeStringA("").intern(), 12.0);
            boolean needRetry = false;
            final long curTime = System.currentTimeMillis();
            // This is the same count, window and gap test as the -5 branch, but it uses the
            // install-remind counters. Restarts and reminders are therefore limited independently.
            if (task.getInstallRemindCount() < maxCount) {
                if (curTime - task.getCreateTime() < timeout * 60L * 60L * 1000L) {
                    if (curTime - task.getLastInstallRemindTime() > interval * 60L * 60L * 1000L) {
                        needRetry = true;
                    }
                }
            }

            StringBuilder builder = new StringBuilder();
            builder.append(decodeStringA("")).append(task.getName()).append(decodeStringA("")).append(needRetry);
            DownloadLogger.info(decodeStringA("").intern(), builder.toString());

            if (needRetry) {
                // The notification already registered for this id is reused, or a new one is
                // created and registered. Either way it ends up holding this task's current data.
                com.ss.android.socialbase.downloader.notification.DownloadNotificationItem item = com.ss.android.socialbase.downloader.notification.DownloadNotificationManager.getInstance().getNotification(task.getId());
                if (item == null) {
                    item = new DownloadNotification(context, task.getId(), task.getName(), task.getSavePath(), task.getPackageName(), task.getMimeType());
                    com.ss.android.socialbase.downloader.notification.DownloadNotificationManager.getInstance().addNotification(item);
                } else {
                    item.bindTaskInfo(task);
                }
                // Current bytes are set to total bytes so the notification shows a finished
                // transfer. The remind time and count are then advanced and saved, as in the -5
                // branch.
                item.setTotalBytes(task.getTotalBytes());
                item.setCurrentBytes(task.getTotalBytes());
                item.setStatus(task.getRealStatus(), null, false, false);
                task.setLastInstallRemindTime(curTime);
                task.setInstallRemindCount(task.getInstallRemindCount() + 1);
                task.saveExtraJson();
            }
        } else if (status == -2) {
            // Only tasks flagged wait-for-wifi are acted on. On Wi-Fi they restart with cancelable
            // and Wi-Fi-only set; otherwise they join pendingIds. Unlike the -5 branch, no retry
            // count or time is touched.
            if (task.isWaitForWifi()) {
                if (isWifi) {
                    enqueueDownload(task, true, true);
                    task.saveExtraJson();
                    task.setWaitForWifi(true);
                    TaskEventListener listener = com.ss.android.socialbase.appdownloader.AppDownloadManager.getInstance().getTaskEventListener();
                    if (listener != null) {
                        listener.onRetryChecked(task, true);
                    }
                    com.ss.android.socialbase.downloader.downloader.DownloadStatusListener ds = com.ss.android.socialbase.appdownloader.AppDownloadManager.getInstance().getDownloadService();
                    if (ds != null) {
                        ds.onStatusChanged(task, 5, source);
                    }
                } else {
                    if (pendingIds == null) {
                        pendingIds = new ArrayList<>();
                    }
                    int id = task.getId();
                    if (!pendingIds.contains(id)) {
                        pendingIds.add(id);
                    }
                    com.ss.android.socialbase.downloader.impls.DownloadRetryScheduler.getInstance().onTaskFailed(task);
                }
            }
        }
    }

    /**
     * Returns InstallHelper's handler package list; this method does not read the pendingIds
     * field.
     */
    @Override
    public List<String> getPendingIds() {
        return com.ss.android.socialbase.appdownloader.InstallHelper.getHandlerPackages();
    }

    /**
     * Rebuilds a start request from the stored task's fields and submits it through
     * AppDownloadManager. Wi-Fi-only is the task's own flag OR the wifi argument, so passing true
     * always limits the new request to Wi-Fi. Extra JSON that fails to parse reaches the config as
     * null.
     */
    private void enqueueDownload(DownloadInfo task, boolean cancelable, boolean wifi) {
        com.ss.android.socialbase.appdownloader.AppDownloadConfig config = new com.ss.android.socialbase.appdownloader.AppDownloadConfig(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext(), task.getUrl())
                .setPackageName(task.getName())
                .setDescription(task.getPackageName())
                .setChannel(task.getSavePath())
                .setAutoRetry(task.isAutoResumed())
                .setWifiOnly(task.isOnlyWifi() || wifi)
                .setUrl(task.getExtra())
                .setUserAgent(task.getMimeType())
                .setInterceptors(task.getHeaders())
                .setInteractive(true)
                .setRetryCount(task.getRetryCount())
                .setThreadCount(task.getBackUpUrlRetryCount())
                .setBackupUrls(task.getBackUpUrls())
                .setMaxSpeed(task.getMaxProgressCount())
                .setMaxCount(task.getMaxBytes())
                .setCancelable(cancelable)
                .setNotify(task.isShowNotification())
                .setTitle(task.getTitle())
                .setAppId(task.getName())
                .setTimeout(task.getExpectedSize())
                .setKeepAlive(task.isReuseFirstConnection())
                .setHighPriority(task.isReuseChunkRunnable())
                .setShowDialog(task.isDistinctDirectory())
                .setProgressInterval(task.getMinProgressTimeMsInterval())
                .setEnabled(task.isForce())
                .setResumeEnabled(task.isAllowResume())
                .setSilentMode(task.isOnlyWifi())
                .setExtraInfo(task.getMd5())
                .setExtraJson(parseJson(task.getExtraJson()))
                .setMimeType(task.getMimeType())
                .setMaxCount(task.getMaxBytes());
        com.ss.android.socialbase.appdownloader.AppDownloadManager.getInstance().startDownload(config);
    }

    /**
     * When a per-task boolean setting (default false) is on, the file is checked with
     * isDownloadedFileValid. Otherwise the task's downloaded flag decides the result.
     */
    private boolean canRetry(DownloadInfo task) {
        SettingsProvider se = SettingsProvider.get(task.getId());
        boolean enable = se.getBoolean(decodeStringA("").intern(), false);
        if (enable) {
            String fileName = task.getName();
            boolean valid = DownloadUtils2.isDownloadedFileValid(task, false, fileName);
            return valid;
        }
        return task.isDownloaded();
    }

    /**
     * Returns null for null, empty or unparsable text, so a bad stored value gives the config null
     * instead of an exception.
     */
    private JSONObject parseJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (Throwable throwable) {
                return null;
            }
        }
        return null;
    }

    // Decodes an obfuscated string constant.
    private static String decodeStringA(String s1) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s1.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            // Each character is transformed by its position modulo 4. Positions 0 to 2 are XORed
            // with a key, and the char cast keeps only the low 16 bits of the result. Position 3
            // is bitwise-inverted. The output always has the same length as the input.
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x392ab));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x58395f9e));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0xdb03467f));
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
