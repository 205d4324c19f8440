package com.umeng.download.pro;

/** A status listener of an ad's download that also hears when the user acts on the download. */
public interface DownloadActionListener extends DownloadParams {

    void onAction(DownloadInfo downloadInfo);
}
