package com.umeng.download.pro;

/** A hook that may take a task over before it is prepared. */
public interface DownloadCallback2 {

    boolean shouldHandle(DownloadInfo info);

    void onPrepared(DownloadInfo info) throws DownloadException;
}
