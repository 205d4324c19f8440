package com.umeng.download.pro;

/**
 * Told when the install guide is done, so that the install goes on.
 */
public interface InstallGuideCallback {
    void onGuideDone();
}
