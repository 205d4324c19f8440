package com.umeng.download.pro;

/**
 * Tests on a task's status: 0 idle, positive values in progress (1 pending, 11 waiting for its asynchronous
 * handler), -1 failed, -2 paused, -3 succeeded, -4 canceled.
 */
public final class StatusChecker {

    private StatusChecker() {
    }

    public static boolean isDownloading(int status) {
        return status > 0;
    }

    public static boolean isStoppable(int status) {
        return status >= 0;
    }

    public static boolean isStopped(int status) {
        return status <= 0;
    }

    public static boolean isFinished(int status) {
        return status == -3;
    }

    /** Neither failed, succeeded nor canceled: idle, waiting, running or paused (a task held for Wi-Fi reads as paused). */
    public static boolean isUnfinished(int status) {
        return !isDownloadOver(status);
    }

    public static boolean isFailed(int status) {
        return status == -1;
    }

    public static boolean isDownloadOver(int status) {
        return status == -1 || status == -3 || status == -4;
    }

    public static boolean shouldNotifyProgress(int status) {
        return status == -3 || status == -1 || status == -2 || status == -4 || status == 4;
    }
}
