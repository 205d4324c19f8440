/*
 * Holds the identifying values. The constructor sets seven of them. The os field starts at 0 and
 * deviceModel is read from Build.MODEL when each instance is built. sdkVersion and ac stay null
 * until assigned.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.model;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

/** The values that every request and statistics report of the updater carries. */
public class Common {

    @SerializedName("aid")
    public String appId;
    @SerializedName("app_version")
    public String appVersion;
    @SerializedName("app_name")
    public String appName;
    @SerializedName("package_name")
    public String packageName;
    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("region")
    public String region;
    @SerializedName("uid")
    public String uid;
    @SerializedName("sdk_version")
    public String sdkVersion;
    @SerializedName("os")
    public int os = 0;
    /**
     * Read once per instance, at construction.
     */
    @SerializedName("device_model")
    public String deviceModel = Build.MODEL;
    @SerializedName("ac")
    public String ac;

    /**
     * No argument is checked, so any may be null. With default Gson settings, a null field is left
     * out of the JSON.
     */
    public Common(String appId, String appVersion, String appName, String packageName, String deviceId,
                  String region, String uid) {
        this.appId = appId;
        this.appVersion = appVersion;
        this.appName = appName;
        this.packageName = packageName;
        this.deviceId = deviceId;
        this.region = region;
        this.uid = uid;
    }
}
