package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;
import android.os.Build;

import com.bytedance.sdk.openadsdk.core.AppContext2;

/** The device as reports describe it. */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** @return the device's brand, model and Android release in one line */
    public static String getDeviceDescription() {
        return Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /** @return the device's Android id, or null before the SDK has its context */
    public static String getAndroidId() {
        return AppContext2.getContext() == null ? null : NetworkUtils.getDeviceId(AppContext2.getContext());
    }

    /** @return 2 for a tablet (smallest width of 600 dp or more), 1 for a phone */
    public static int getDeviceType() {
        Context context = AppContext2.getContext();
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 2 : 1;
    }
}
