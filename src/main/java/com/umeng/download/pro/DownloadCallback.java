package com.umeng.download.pro;

/** How an ad's download is driven: whether it is fresh, and the activity and battery state it started in. */
public interface DownloadCallback {

    boolean isFresh();

    int getActivityIndex();

    int getBatteryLevel();
}
