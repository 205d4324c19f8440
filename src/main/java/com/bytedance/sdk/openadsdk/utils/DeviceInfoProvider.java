package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** Reads the device's screen size. */
public final class DeviceInfoProvider {

    private DeviceInfoProvider() {
    }

    /** @return the screen's width and height, or null without a context */
    public static DeviceInfo get(Context context) {
        if (context == null) {
            return null;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new DeviceInfo(metrics.widthPixels, metrics.heightPixels);
    }
}
