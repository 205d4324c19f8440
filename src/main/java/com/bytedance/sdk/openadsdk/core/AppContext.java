package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.os.Build;

import com.bytedance.sdk.openadsdk.preload.geckox.utils.AppInfoUtils;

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

    /** @return the host app's package, name and version, as the settings request carries them */
    public static JSONObject getAppInfo(Context context) {
        JSONObject app = new JSONObject();
        try {
            app.put("package", context.getPackageName());
            app.put("name", String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
            app.put("version", AppInfoUtils.getAppVersion(context));
        } catch (JSONException ignored) {
        }
        return app;
    }
}
