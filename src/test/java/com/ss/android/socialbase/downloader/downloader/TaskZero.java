package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import org.robolectric.shadows.ShadowLooper;

/** Every task's id is 0 (its format string is hidden), so an earlier test's task would stand in for a later one's. */
public final class TaskZero {

    private TaskZero() {
    }

    /** Removes task 0's record and waits, up to two seconds, until none of its work still runs. */
    public static void clear(Context context) throws InterruptedException {
        DownloadManager2 downloads = DownloadManager2.getInstance(context);
        for (int i = 0; i < 80 && (downloads.isTaskRunning(0) || downloads.getTaskInfo(0) != null); i++) {
            DownloadManager.getDownloadInfoManager().isPaused(0); // the store's member that drops a record and its chunks
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }
}
