/*
 * Process-wide singleton that tracks notification items in a SparseArray keyed by download id. It
 * forwards show and cancel requests to DownloadNotificationService through startService intents.
 * Items register with addNotification and post through sendNotification; removeAndCancel drops the
 * entry and then asks the service to cancel it. refreshTask looks up a task's DownloadInfo, stores
 * it with extra status 3 when it may show a notification, then cancels its notification if the
 * task's status is 1 or 3. Id 0 is treated as no id throughout.
 */
package com.ss.android.socialbase.downloader.notification;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.downloader.DownloadInfoStore;
import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.ss.android.socialbase.downloader.downloader.DownloadManager2;
import com.umeng.download.pro.DownloadLogger;
import com.umeng.download.pro.DownloadInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * 管理类
 */
public class DownloadNotificationManager {
    private static final Object lock = new Object();
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile DownloadNotificationManager instance;
    /**
     * Keyed by download id; every access in this class locks on the array itself.
     */
    private final SparseArray<DownloadNotificationItem> notifications = new SparseArray<>();
    private final Set<String> activeTags = new HashSet<>();

    private DownloadNotificationManager() {
    }

    public static DownloadNotificationManager getInstance() {
        if (instance == null) {
            synchronized (DownloadNotificationManager.class) {
                // This second check inside the lock stops two threads that both saw null from
                // creating two instances.
                if (instance == null) {
                    instance = new DownloadNotificationManager();
                }
            }
        }
        return instance;
    }

    static boolean isNotifiable(DownloadInfo downloadInfo) {
        // True only when the info allows a notification and its status is 1 or 3; a null info
        // throws here.
        return downloadInfo.canShowNotification() && isTerminalStatus(downloadInfo.getStatus());
    }

    static boolean isTerminalStatus(int status) {
        return status == 1 || status == 3;
    }

    void cancelIfNotifiable(DownloadInfo info) {
        if (isNotifiable(info)) {
            removeAndCancel(info.getId());
        }
    }

    public void addNotification(DownloadNotificationItem singleNotification) {
        if (singleNotification == null) {
            return;
        }
        synchronized (notifications) {
            // put replaces any item already stored under the same id; the key is the item's id at
            // the moment of this call.
            notifications.put(singleNotification.getId(), singleNotification);
        }
    }

    public DownloadNotificationItem getNotification(int id) {
        if (id == 0) {
            return null;
        }
        synchronized (notifications) {
            return notifications.get(id);
        }
    }

    public DownloadNotificationItem removeNotification(int id) {
        if (id == 0) {
            return null;
        }
        synchronized (notifications) {
            DownloadNotificationItem item = notifications.get(id);
            if (item != null) {
                notifications.remove(id);
                DownloadLogger.debug(decodeXorString("").intern() + id);
            }

            return item;
        }
    }

    void saveTaskInfo(DownloadInfo downloadInfo) {

        DownloadInfoStore downloadStore = DownloadManager.getDownloadInfoManager();
        if (downloadStore == null) {
            return;
        }
        // Only notification-capable tasks get extra status 3 and are written. An SQLiteException
        // is printed and swallowed, so refreshTask still goes on to cancelIfNotifiable.
        if (downloadInfo.canShowNotification()) {
            downloadInfo.setExtraStatus(3);
            try {
                downloadStore.insertInfo(downloadInfo);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }

    }

    SparseArray<DownloadNotificationItem> getNotifications() {
        synchronized (notifications) {
            // Returns the live array, not a copy. The lock covers only the return, so callers that
            // iterate should hold the array's monitor themselves.
            return notifications;
        }
    }

    public void sendNotification(int id, int status, Notification notification) {
        Context context = DownloadManager.getAppContext();
        // A missing context, id 0 or a null notification makes this a silent no-op.
        if (context == null || id == 0 || notification == null) {
            return;
        }
        try {
            Intent intent = new Intent(context, DownloadNotificationService.class);
            intent.setAction(decodeXorString("").intern());
            intent.putExtra(decodeXorString("").intern(), status);
            intent.putExtra(decodeXorString("").intern(), id);
            intent.putExtra(decodeXorString("").intern(), notification);
            context.startService(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void cancelNotification(int id) {
        Context context = DownloadManager.getAppContext();
        if (context == null || id == 0) {
            return;
        }
        try {
            Intent intent = new Intent(context, DownloadNotificationService.class);
            intent.setAction(decodeXorString("").intern());
            intent.putExtra(decodeXorString("").intern(), id);
            context.startService(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void removeAndCancel(int id) {
        removeNotification(id);
        // removeNotification already returns null for 0; this check also skips the cancel request
        // for an unbound id.
        if (id != 0) {
            DownloadNotificationManager.getInstance().cancelNotification(id);
        }
    }

    public void refreshTask(int id) {
        DownloadInfo downloadInfo = DownloadManager2.getInstance(DownloadManager.getAppContext()).getTaskInfo(id);
        if (downloadInfo == null) {
            return;
        }
        // Storing comes before cancelling, so the extra status is written even when the
        // notification is then removed.
        saveTaskInfo(downloadInfo);
        cancelIfNotifiable(downloadInfo);
    }

    private static String decodeXorString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Same four-step character cycle as in DownloadNotificationItem, but with different
            // masks.
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x2965c));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x56b1227f));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0x7c0af8bd));
                    break;
                default:
                    result.append((char) ~chars[i]);
                    break;
            }
        }
        return result.toString();
    }

}
