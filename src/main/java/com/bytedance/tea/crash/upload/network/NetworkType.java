package com.bytedance.tea.crash.upload.network;

/** The kind of network a crash report is sent over. */
public enum NetworkType {
    NONE, WIFI, MOBILE, MOBILE_2G, MOBILE_3G, MOBILE_4G
}
