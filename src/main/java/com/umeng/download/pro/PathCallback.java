package com.umeng.download.pro;

/** Hears whether a download may write where it saves: onGranted, or onDenied with the denial's message. */
public interface PathCallback {

    void onGranted();

    void onDenied(String reason);
}
