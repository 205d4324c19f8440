/*
 * Returns the platform's ANDROID_ID secure setting as the device id; the value may be null.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.utils;

import android.content.Context;
import android.provider.Settings;

public final class DeviceIdUtils {

    private DeviceIdUtils() {
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
