package com.umeng.download.pro;

/** The UI of an ad's download: hears the download's statuses as its controller sees them. */
public interface DownloadParams {

    void onStart(DownloadError model, DownloadCallback settings);

    void onWaiting(Snapshot snapshot);

    void onProgress(Snapshot snapshot, int progress);

    void onPaused(Snapshot snapshot, int progress);

    void onFailed(Snapshot snapshot);

    void onCompleted(Snapshot snapshot);

    void onCancelled();

    void onReset();

    void onSnapshot(Snapshot snapshot);
}
