package com.bytedance.sdk.openadsdk.utils;

import com.bytedance.sdk.openadsdk.core.AppContext2;

/** The SDK's small persistent state: the one-time download flag and the ad saved for a later report. */
public final class PrefsUtils {

    private static final String STORE = "sdk_prefs";

    private PrefsUtils() {
    }

    private static SpStore store() {
        return SpStore.of(STORE, AppContext2.getContext());
    }

    /** @return whether the flag that holds back the next download prompt is set */
    public static boolean isEnabled() {
        return store().get("skip_download", false);
    }

    public static void setFlag(boolean flag) {
        store().put("skip_download", flag);
    }

    public static void saveTime(long time) {
        store().put("saved_time", time);
    }

    public static void saveAdJson(String json) {
        store().put("saved_ad", json);
    }

    public static void saveAdId(String adId) {
        store().put("saved_ad_id", adId);
    }
}
