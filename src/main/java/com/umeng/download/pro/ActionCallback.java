package com.umeng.download.pro;

/** The ad's event settings for a download: who provides the ad, its region, and whether the user is new. */
public interface ActionCallback {

    String getProvider();

    String getRegion();

    boolean isNewUser();
}
