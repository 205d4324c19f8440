/*
 * Creates each of the two download clients on first request and returns that same instance from
 * then on: DefaultDownloader for this process and ProcessDownloaderClient for the independent one.
 */
package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.DownloadServiceClient;

/**
 * Hands out the download client of a process: the in-process one, or the one that forwards to the
 * independent download process.
 */
public final class DownloadServiceLocator {

    private static volatile DownloadServiceClient localClient;
    private static volatile DownloadServiceClient independentClient;

    private DownloadServiceLocator() {
    }

    public static DownloadServiceClient getServiceClient(boolean independentProcess) {
        if (independentProcess) {
            // Double-checked locking. The fields are volatile, so a client built by one thread is
            // seen fully built by the others, and the second null check inside the lock stops two
            // racing threads from each creating a client. Both clients share the class lock.
            if (independentClient == null) {
                synchronized (DownloadServiceLocator.class) {
                    if (independentClient == null) {
                        independentClient = new ProcessDownloaderClient();
                    }
                }
            }
            return independentClient;
        }
        if (localClient == null) {
            synchronized (DownloadServiceLocator.class) {
                if (localClient == null) {
                    localClient = new DefaultDownloader();
                }
            }
        }
        return localClient;
    }
}
