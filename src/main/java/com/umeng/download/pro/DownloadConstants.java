package com.umeng.download.pro;

import org.json.JSONObject;

/**
 * Values the downloader shares: the APK MIME type, the ROM name read from the settings, and the settings used
 * when no provider gives any.
 */
public final class DownloadConstants {

    public static String apkMimeType = "application/vnd.android.package-archive";
    public static String romName;
    public static String romNameUpperCase;
    public static final JSONObject defaultConfig = new JSONObject();

    private DownloadConstants() {
    }

    public static void setApkMimeType(String mimeType) {
        apkMimeType = mimeType;
    }
}
