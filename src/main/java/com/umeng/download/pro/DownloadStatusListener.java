package com.umeng.download.pro;

/** The ad layer's listener on the downloader's statuses: each status of an ad's download reaches its funnel. */
public class DownloadStatusListener implements com.ss.android.socialbase.downloader.downloader.DownloadStatusListener {

    @Override
    public void onStatusChanged(DownloadInfo info, int status, int code) {
        DownloadStatusHelper.handleStatus(RecordCache.getInstance().findMessageFor(info), info, status);
    }
}
