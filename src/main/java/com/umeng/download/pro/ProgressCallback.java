package com.umeng.download.pro;

public interface ProgressCallback {

    /** Takes the user's action on the ad's download, instead of the host's action handler. */
    void handleAction(DownloadError model, ActionCallback config, DownloadCallback state);
}
