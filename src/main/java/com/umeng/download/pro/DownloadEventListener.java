package com.umeng.download.pro;

/** The host's listener on the ad layer's downloads, which DownloadTaskManager tells on the main thread. */
public interface DownloadEventListener {

    void onDownloadEvent(DownloadInfo downloadInfo);

    void onDownloadFailed(DownloadInfo downloadInfo, DownloadException exception, String message);

    void onDownloadUpdate(DownloadInfo downloadInfo, String status);

    void onDownloadRequested(DownloadInfo downloadInfo, String status);

    void onDownloadError(DownloadError model, DownloadCallback state, ActionCallback config);
}
