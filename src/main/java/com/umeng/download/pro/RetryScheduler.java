package com.umeng.download.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RetryScheduler implements com.ss.android.socialbase.downloader.downloader.DownloadQueueStore {

    private List<Integer> pendingIds;
    private BroadcastReceiver networkReceiver;

    @Override
    public void a(final List<DownloadInfo> downloadTaskList, final int source) {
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
        if (tasks == null || tasks.isEmpty()) {
            return;
        }

        TaskEventListener listener = com.ss.android.socialbase.appdownloader.AppDownloadManager.j().l();
        if (listener != null) {
            listener.onTasksChecked(tasks);
        }
        Context context = com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext();
        if (context == null) {
            return;
        }
        boolean isWifi = DownloadUtils2.isWifiConnected(context);
        for (DownloadInfo task : tasks) {
            if (task == null ) {
                continue;
            }
            if (!task.isAutoResumeEnabled()){
                continue;
            }
            dispatchTask(context, task, isWifi, source);
        }

        if (pendingIds != null && !pendingIds.isEmpty()) {
            if (networkReceiver == null) {
                networkReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(final Context context, Intent intent) {
                        final Context appContext = context.getApplicationContext();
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
                                    Integer[] ids = new Integer[pendingIds.size()];
                                    ids = pendingIds.toArray(ids);
                                    pendingIds.clear();
                                    for (Integer id : ids) {
                                        DownloadInfo task = com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(appContext).getTaskInfo(id);
                                        if (task == null) {
                                            continue;
                                        }
                                        int status = task.getStatus();
                                        if (status == -5) {
                                            dispatchTask(appContext, task, true, 2);
                                        } else if (status == -2) {
                                            if (task.isWaitingForWifi()) {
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

    private void dispatchTask(Context context, DownloadInfo task, boolean isWifi, int source) {
        if (task == null || !task.isAutoResumeEnabled()) return;
        final int status = task.getStatus();

        if (status == -5 && (decodeStringA("").intern().equalsIgnoreCase(task.getContentType()) || !task.isSavedFileValid())) {
            boolean needRetry = false;
            TaskEventListener listener = null;
            SettingsProvider se = SettingsProvider.get(task.getId());
            final int maxCount = se.getInt(decodeStringA("").intern(), 0);
            final double timeout = se.getDouble(decodeStringA("").intern(), 72.0);
            final double interval = se.getDouble(decodeStringA("").intern(), 12.0);
            final long curTime = System.currentTimeMillis();
            if (task.getFailedRetryCount() < maxCount) {
                if (curTime - task.getStartTime() < timeout * 60L * 60L * 1000L) {
                    if (curTime - task.getLastFailedRetryTime() > interval * 60L * 60L * 1000L) {
                        needRetry = true;
                    }
                }
            }

            if (task.isWaitingForWifi() && isWifi) {
                needRetry = true;
            }

            boolean insertRetry = false;
            if (needRetry) {
                boolean onlyWifi = se.getInt(decodeStringA("").intern(), 1) == 1;
                boolean useSaveTraffic = se.getInt(decodeStringA("").intern(), 0) == 1;

                if (isWifi || !onlyWifi || !useSaveTraffic) {
                    enqueueDownload(task, needRetry, onlyWifi);
                    insertRetry = true;
                    task.setLastFailedRetryTime(curTime);
                    task.setFailedRetryCount(task.getFailedRetryCount() + 1);
                    task.saveRetryInfo();
                    if (task.isWaitingForWifi() && isWifi) {
                        task.setWaitForWifi(true);
                        com.ss.android.socialbase.downloader.downloader.DownloadStatusListener ds = com.ss.android.socialbase.appdownloader.AppDownloadManager.j().m();
                        if (ds != null) {
                            ds.a(task, 5, source);
                        }
                    }
                } else {
                    if (pendingIds == null) {
                        pendingIds = new ArrayList<>();
                    }
                    int id = task.getId();
                    if (!pendingIds.contains(id)) {
                        pendingIds.add(id);
                    }
                    task.setWaitingForNetwork(true);
                    com.ss.android.socialbase.downloader.impls.DownloadRetryScheduler.a().a(task);
                }
            }

            StringBuilder builder = new StringBuilder();
            builder.append(decodeStringA(""))
                    .append(task.getName()).append(decodeStringA("")).append(needRetry)
                    .append(decodeStringA("")).append(insertRetry);
            DownloadLogger.info(decodeStringA("").intern(), builder.toString());
            listener = com.ss.android.socialbase.appdownloader.AppDownloadManager.j().l();
            if (listener != null) {
                listener.onRetryChecked(task, insertRetry);
            }
        } else if (status == -3 && canRetry(task)) {
            SettingsProvider se = SettingsProvider.get(task.getId());
            if (com.ss.android.socialbase.appdownloader.InstallHelper.a(context, task)) {
                return;
            }
            final int maxCount = se.getInt(decodeStringA("").intern(), 0);
            final double timeout = se.getDouble(decodeStringA("").intern(), 72.0);
            final double interval = se.getDouble(decodeStringA("").intern(), 12.0);
            boolean needRetry = false;
            final long curTime = System.currentTimeMillis();
            if (task.getInstallRemindCount() < maxCount) {
                if (curTime - task.getStartTime() < timeout * 60L * 60L * 1000L) {
                    if (curTime - task.getLastInstallRemindTime() > interval * 60L * 60L * 1000L) {
                        needRetry = true;
                    }
                }
            }

            StringBuilder builder = new StringBuilder();
            builder.append(decodeStringA("")).append(task.getName()).append(decodeStringA("")).append(needRetry);
            DownloadLogger.info(decodeStringA("").intern(), builder.toString());

            if (needRetry) {
                com.ss.android.socialbase.downloader.notification.DownloadNotificationItem item = com.ss.android.socialbase.downloader.notification.DownloadNotificationManager.a().e(task.getId());
                if (item == null) {
                    item = new DownloadNotification(context, task.getId(), task.getName(), task.getSavePath(), task.getPackageName(), task.getExtra());
                    com.ss.android.socialbase.downloader.notification.DownloadNotificationManager.a().a(item);
                } else {
                    item.a(task);
                }
                item.b(task.getTotalBytes());
                item.a(task.getTotalBytes());
                item.a(task.getRealStatus(), null, false, false);
                task.setLastInstallRemindTime(curTime);
                task.setInstallRemindCount(task.getInstallRemindCount() + 1);
                task.saveRetryInfo();
            }
        } else if (status == -2) {
            if (task.isWaitingForWifi()) {
                if (isWifi) {
                    enqueueDownload(task, true, true);
                    task.saveRetryInfo();
                    task.setWaitForWifi(true);
                    TaskEventListener listener = com.ss.android.socialbase.appdownloader.AppDownloadManager.j().l();
                    if (listener != null) {
                        listener.onRetryChecked(task, true);
                    }
                    com.ss.android.socialbase.downloader.downloader.DownloadStatusListener ds = com.ss.android.socialbase.appdownloader.AppDownloadManager.j().m();
                    if (ds != null) {
                        ds.a(task, 5, source);
                    }
                } else {
                    if (pendingIds == null) {
                        pendingIds = new ArrayList<>();
                    }
                    int id = task.getId();
                    if (!pendingIds.contains(id)) {
                        pendingIds.add(id);
                    }
                    com.ss.android.socialbase.downloader.impls.DownloadRetryScheduler.a().a(task);
                }
            }
        }
    }

    @Override
    public List<String> a() {
        return com.ss.android.socialbase.appdownloader.InstallHelper.c();
    }

    private void enqueueDownload(DownloadInfo task, boolean cancelable, boolean wifi) {
        com.ss.android.socialbase.appdownloader.AppDownloadConfig config = new com.ss.android.socialbase.appdownloader.AppDownloadConfig(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext(), task.getUrl())
                .a(task.getName())
                .b(task.getPackageName())
                .c(task.getSavePath())
                .a(task.isAutoResumeEnabled())
                .c(task.isOnlyWifi() || wifi)
                .d(task.getExtra())
                .e(task.getContentType())
                .a(task.getHeaders())
                .e(true)
                .a(task.getRetryCount())
                .b(task.getBackupRetryCount())
                .b(task.getBackUpUrls())
                .c(task.getMaxSpeed())
                .d(task.getMaxCount())
                .f(cancelable)
                .d(task.isNotificationEnabled())
                .f(task.getTitle())
                .g(task.getName())
                .a(task.getTimeout())
                .i(task.getKeepAliveMode())
                .j(task.isHighPriority())
                .l(task.isShowDialog())
                .a(task.getProgressInterval())
                .n(task.isEnabled())
                .m(task.isResumeEnabled())
                .g(task.isOnlyWifi())
                .h(task.getExtraInfo())
                .a(parseJson(task.getExtraJson()))
                .i(task.getMimeType())
                .e(task.getMaxBytes());
        com.ss.android.socialbase.appdownloader.AppDownloadManager.j().a(config);
    }

    private boolean canRetry(DownloadInfo task) {
        SettingsProvider se = SettingsProvider.get(task.getId());
        boolean enable = se.getBoolean(decodeStringA("").intern(), false);
        if (enable) {
            String fileName = task.getName();
            boolean valid = DownloadUtils2.isDownloadedFileValid(task, false, fileName);
            return valid;
        }
        return task.isSavedFileValid();
    }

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
