package com.bytedance.sdk.openadsdk.utils;

import android.os.Build;

/** The device as reports describe it. */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** @return the device's brand, model and Android release in one line */
    public static String getDeviceDescription() {
        return Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
