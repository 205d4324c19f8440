package com.umeng.download.pro;

/**
 * May hold a finished APK's install until the host lets it go on.
 */
public interface InstallInterceptor {
    boolean shouldIntercept(DownloadInfo info);

    void intercept(DownloadInfo info, InstallAction action);
}
