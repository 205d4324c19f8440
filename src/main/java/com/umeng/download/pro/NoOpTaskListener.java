package com.umeng.download.pro;

/**
 * The listener that keeps an ad's download controller bound while no UI listens: it hears the statuses and does
 * nothing with them.
 */
public class NoOpTaskListener implements DownloadParams {

    @Override
    public void onStart(DownloadError model, DownloadCallback settings) {
    }

    @Override
    public void onWaiting(Snapshot snapshot) {
    }

    @Override
    public void onProgress(Snapshot snapshot, int progress) {
    }

    @Override
    public void onPaused(Snapshot snapshot, int progress) {
    }

    @Override
    public void onFailed(Snapshot snapshot) {
    }

    @Override
    public void onCompleted(Snapshot snapshot) {
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onSnapshot(Snapshot snapshot) {
    }
}
