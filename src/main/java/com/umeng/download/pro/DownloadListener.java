package com.umeng.download.pro;

/**
 * Hears a download task move through its statuses.
 */
public interface DownloadListener {

    void onReady(DownloadInfo info);

    void onStart(DownloadInfo info);

    void onProgress(DownloadInfo info);

    void onPaused(DownloadInfo info);

    void onSuccess(DownloadInfo info);

    /** The first success of a task that had not finished before. */
    void onCompleted(DownloadInfo info);

    void onCanceled(DownloadInfo info);

    /** The first start of a task that had not run before. */
    void onRemoved(DownloadInfo info);

    void onFailure(DownloadInfo info, DownloadException e);

    /** A retry after a failed attempt. */
    void onError(DownloadInfo info, DownloadException e);

    /** A retry that waits for its delay. */
    void onWarning(DownloadInfo info, DownloadException e);
}
