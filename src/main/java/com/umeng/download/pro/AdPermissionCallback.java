package com.umeng.download.pro;

/** Hears the answer to an AdPermissionChecker request: all granted, or the first permission denied. */
public interface AdPermissionCallback {

    void onGranted();

    void onDenied(String permission);
}
