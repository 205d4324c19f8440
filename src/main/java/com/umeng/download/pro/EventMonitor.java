package com.umeng.download.pro;

/** Hears the download layer's errors for the host's monitoring. */
public interface EventMonitor {

    /** @param info the task the error belongs to, or null */
    void onError(DownloadInfo info, DownloadException error, int code);
}
