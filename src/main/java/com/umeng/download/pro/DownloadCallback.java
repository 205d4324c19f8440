package com.umeng.download.pro;

/**
 * How an ad's download is driven: whether the app opens by itself once installed (fresh), its link mode
 * (activity index) and its download mode (battery level).
 */
public interface DownloadCallback {

    boolean isFresh();

    int getActivityIndex();

    int getBatteryLevel();

    void setDownloadMode(int downloadMode);
}
