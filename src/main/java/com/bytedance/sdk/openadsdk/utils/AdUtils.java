package com.bytedance.sdk.openadsdk.utils;

import android.os.Build;

/** Checks about the device that the ad SDK's parts share. */
public final class AdUtils {

    /** From Android 6 a runtime grant can still be refused by the permission's app-op, so both are checked. */
    public static boolean isAppOpsCheckNeeded() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
