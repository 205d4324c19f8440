package com.umeng.download.pro;

/**
 * Told whether the user granted what an install needs.
 */
public interface InstallCallback {
    void onGranted();

    void onDenied();
}
