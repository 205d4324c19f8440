package com.umeng.download.pro;

import com.ss.android.socialbase.downloader.downloader.DownloadManager;

/** Finishes the downloader's set-up once the ad download layer is configured. */
public final class DownloadLibInitializer {

    private DownloadLibInitializer() {
    }

    /** Registers RetryScheduler, which resumes the downloads that stopped for the network when it comes back. */
    public static void init() {
        DownloadManager.setDownloadMonitor(new RetryScheduler());
    }
}
