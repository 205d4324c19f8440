package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/** The device that the ad SDK runs on. */
public final class AppContext {

    private AppContext() {
    }

    /** @return the device's maker, model and Android release, as reports carry them */
    public static JSONObject getDeviceInfo(Context context) {
        JSONObject device = new JSONObject();
        try {
            device.put("manufacturer", Build.MANUFACTURER);
            device.put("model", Build.MODEL);
            device.put("os_version", Build.VERSION.RELEASE);
            device.put("package", context == null ? null : context.getPackageName());
        } catch (JSONException ignored) {
        }
        return device;
    }
}
