package com.umeng.download.pro;

import android.content.Context;

/**
 * The caller's listener of one app download's events, which AppDownloadManager adapts to a DownloadStatusListener2.
 */
public interface ri {
    void a(int event, String message, int status, long downloadedBytes);

    void a(int event, String packageName, String message, String extra);

    void a(Context context, String message);

    void a(DownloadInfo info);

    String a();

    boolean a(boolean isWifi);
}
