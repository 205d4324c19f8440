/*
 * Keeps the state of one download's notification: its id, tag, byte counts, status code, finished
 * flag, start time and an update counter. Subclasses supply updateNotification. setStatus,
 * updateStatus and updateProgress change the status and then call it. postNotification passes a
 * built Notification, with the current id and status, to the DownloadNotificationManager
 * singleton. An id of 0 marks an unbound item, and nothing is posted for it.
 */
package com.ss.android.socialbase.downloader.notification;

import android.app.Notification;

import com.umeng.download.pro.DownloadException;
import com.umeng.download.pro.DownloadInfo;

/**
 * 抽象类
 */
public abstract class DownloadNotificationItem {
    protected Notification notification;
    private String tag;
    private long currentBytes;
    private int id;
    private boolean finished;
    private long startTime;
    private long totalBytes;
    /**
     * Starts at 0. updateProgress always sets it to 4, while setStatus stores whatever code it is
     * given.
     */
    private int status = 0;
    private int updateCount;

    public DownloadNotificationItem(int id, String tag) {
        this.id = id;
        this.tag = tag;
    }

    public long getStartTime() {
        // Set on the first call rather than in the constructor, so the start time is when it is
        // first read; later calls return that same value.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        return startTime;
    }

    public void postNotification(Notification notification) {
        // Id 0 stands for an unbound item, so it is skipped just as a null notification is.
        if (id == 0 || notification == null) {
            return;
        }
        DownloadNotificationManager.getInstance().sendNotification(id, status, notification);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status, DownloadException reason, boolean firstReason, boolean forceUpdate) {
        // Redraws only on a real change unless forced: with status 4, setStatus(4, ..., false)
        // does nothing, while forceUpdate true redraws anyway.
        if (forceUpdate || this.status != status) {
            this.status = status;
            updateNotification(reason, firstReason);
        }
    }

    public int getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    protected void setFinished(boolean finished) {
        this.finished = finished;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public synchronized void incrementUpdateCount() {
        updateCount++;
    }

    public boolean isFinished() {
        return finished;
    }

    public void updateProgress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
        // Unlike setStatus, this sets 4 and redraws on every call, passing no reason.
        status = 4;
        updateNotification(null, false);
    }


    public void bindTaskInfo(DownloadInfo info) {
        if (info == null) {
            return;
        }

        // The manager keys items by the id they had when passed to addNotification, so rebinding
        // after registration leaves the item under its old key.
        this.id = info.getId();
        this.tag = info.getTitle();
    }

    public void updateStatus(int status, DownloadException e, boolean cancelable) {
        setStatus(status, e, cancelable, false);
    }

    private static String decodeXorString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Characters cycle through four rules by index: three XOR masks, cut to 16 bits by the
            // char cast, then a bitwise complement for every fourth character.
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x405c4));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x58634425));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0x522dd91f));
                    break;
                default:
                    result.append((char) ~chars[i]);
                    break;
            }
        }
        return result.toString();
    }

    public abstract void updateNotification(DownloadException reason, boolean cancelable);
}
