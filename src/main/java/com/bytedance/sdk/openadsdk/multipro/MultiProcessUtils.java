package com.bytedance.sdk.openadsdk.multipro;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ProviderInfo;

import com.bytedance.sdk.openadsdk.core.AppContext2;

/** Whether the ad SDK runs in several processes: its provider lives in another process than the app's main one. */
public final class MultiProcessUtils {

    private MultiProcessUtils() {
    }

    public static boolean isMultiProcess() {
        Context context = AppContext2.getContext();
        if (context == null) {
            return false;
        }
        try {
            ProviderInfo info = context.getPackageManager()
                    .getProviderInfo(new ComponentName(context, AdProvider.class), 0);
            return info.processName != null && !info.processName.equals(context.getPackageName());
        } catch (Exception e) {
            return false;
        }
    }
}
