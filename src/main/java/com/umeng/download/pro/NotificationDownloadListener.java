/*
 * Extends the logging listener so download lifecycle events also drive notification items held by
 * DownloadNotificationManager and keyed by download id. It acts only for downloads whose
 * isAllowResume is true. Each overridden callback first runs the parent's logging where it has
 * one, then either pushes a status code through notifyStatus or updates bytes through
 * updateProgressNotification. A subclass supplies the item to use when the manager has none for
 * that id.
 */
package com.umeng.download.pro;

public abstract class NotificationDownloadListener extends LoggingDownloadListener implements ExtendedDownloadListener {
    /**
     * Called each time the manager has no item for a download's id, so it should return a fresh
     * item each time.
     */
    protected abstract com.ss.android.socialbase.downloader.notification.DownloadNotificationItem createNotification();

    private void updateProgressNotification(DownloadInfo parcelData) {
        // Acts only when the download status is 4, the one status notifyStatus skips, so the two
        // methods never handle the same state.
        if (parcelData != null && parcelData.isAllowResume() && parcelData.getStatus() == 4) {
            // When the manager has no item, a new one from createNotification is updated here;
            // only updateNotification adds a created item to the manager.
            com.ss.android.socialbase.downloader.notification.DownloadNotificationItem notification = com.ss.android.socialbase.downloader.notification.DownloadNotificationManager.getInstance().getNotification(parcelData.getId());
            if (notification == null) {
                notification = createNotification();
            }
            notification.updateProgress(parcelData.getDownloadedBytes(), parcelData.getTotalBytes());
        }
    }

    private void updateNotification(DownloadInfo parcelData) {
        if (parcelData != null && parcelData.isAllowResume()) {
            com.ss.android.socialbase.downloader.notification.DownloadNotificationItem notification = com.ss.android.socialbase.downloader.notification.DownloadNotificationManager.getInstance().getNotification(parcelData.getId());
            if (notification == null) {
                notification = createNotification();
                // A newly created item is added to the manager without bindTaskInfo; only an item
                // already found there is rebound to the current info.
                com.ss.android.socialbase.downloader.notification.DownloadNotificationManager.getInstance().addNotification(notification);
            } else {
                notification.bindTaskInfo(parcelData);
            }
        }
    }

    private void notifyStatus(int i, DownloadInfo parcelData, DownloadException downloadException, boolean z) {
        // Status 4 is excluded here and left to updateProgressNotification.
        if (parcelData != null && parcelData.isAllowResume() && i != 4) {
            com.ss.android.socialbase.downloader.notification.DownloadNotificationItem notification = com.ss.android.socialbase.downloader.notification.DownloadNotificationManager.getInstance().getNotification(parcelData.getId());
            if (notification == null) {
                notification = createNotification();
            }
            // The total is set before current bytes and before updateStatus, so the item has both
            // byte counts when the status changes.
            notification.setTotalBytes(parcelData.getTotalBytes());
            // onSuccess passes -3, so the current count is forced to the total: 990 of 1000 bytes
            // still shows as 1000 of 1000.
            if (i == -3) {
                notification.setCurrentBytes(parcelData.getTotalBytes());
            } else {
                notification.setCurrentBytes(parcelData.getDownloadedBytes());
            }
            // The boolean is true from onReady and onExtraEvent and false from the other callers.
            notification.updateStatus(i, downloadException, z);
        }
    }

    // Reverses the per-position XOR applied to obfuscated strings.
    private static String decode8(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] toCharArray = str.toCharArray();
        for (int i = 0; i < toCharArray.length; i++) {
            switch (i % 4) {
                case 0:
                    stringBuilder.append((char) (toCharArray[i] ^ 295798));
                    break;
                case 1:
                    stringBuilder.append((char) (toCharArray[i] ^ 1485731848));
                    break;
                case 2:
                    stringBuilder.append((char) (toCharArray[i] ^ -308174809));
                    break;
                default:
                    stringBuilder.append((char) (toCharArray[i] ^ -1));
                    break;
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public void onStart(DownloadInfo parcelData) {
        super.onStart(parcelData);
        notifyStatus(2, parcelData, null, false);
    }

    @Override
    public void onSuccess(DownloadInfo parcelData) {
        super.onSuccess(parcelData);
        notifyStatus(-3, parcelData, null, false);
    }

    @Override
    public void onPaused(DownloadInfo parcelData) {
        super.onPaused(parcelData);
        notifyStatus(-2, parcelData, null, false);
    }

    @Override
    public void onExtraEvent(DownloadInfo parcelData) {
        // No logging step precedes this status push, unlike the other overrides.
        notifyStatus(11, parcelData, null, true);
    }

    @Override
    public void onProgress(DownloadInfo parcelData) {
        super.onProgress(parcelData);
        updateProgressNotification(parcelData);
    }

    @Override
    public void onReady(DownloadInfo parcelData) {
        super.onReady(parcelData);
        // Runs before notifyStatus so the item is added to or refreshed in the manager before the
        // status update looks it up by id.
        updateNotification(parcelData);
        notifyStatus(1, parcelData, null, true);
    }

    @Override
    public void onFailure(DownloadInfo parcelData, DownloadException downloadException) {
        super.onFailure(parcelData, downloadException);
        // The exception is forwarded so the item can reflect the failure; onStart, onSuccess and
        // onPaused pass null.
        notifyStatus(-1, parcelData, downloadException, false);
    }
}
