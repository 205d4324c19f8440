package com.umeng.download.pro;

/**
 * Decides whether a finished APK gets the install guide first (needsGuide(info)), and shows it (showGuide(info, next)).
 */
public interface InstallGuideChecker {
    boolean needsGuide(DownloadInfo info);

    void showGuide(DownloadInfo info, InstallGuideCallback next);
}
