package com.umeng.download.pro;

/** A download listener that also hears the task's extra events (status 11: its asynchronous handling). */
public interface ExtendedDownloadListener extends DownloadListener {

    void onExtraEvent(DownloadInfo info);
}
