package com.umeng.download.pro;

/**
 * Decides whether a finished APK gets the install guide first (a(info)), and shows it (a(info, next)).
 */
public interface rr {
    boolean a(DownloadInfo info);

    void a(DownloadInfo info, rq next);
}
