package com.umeng.download.pro;

import android.content.Context;

/**
 * The caller's listener of one app download's events, which AppDownloadManager adapts to a DownloadStatusListener2.
 */
public interface AppDownloadEventListener {
    void onEvent(int event, String message, int status, long downloadedBytes);

    void onEvent(int event, String packageName, String message, String extra);

    void onEvent(Context context, String message);

    void onEvent(DownloadInfo info);

    String getIdentity();

    boolean confirm(boolean isWifi);
}
