package com.umeng.download.pro;

import org.json.JSONObject;

/**
 * The install guide's settings for a download: the object "install_guide" of the task's settings (SettingsProvider),
 * with the guide's switch, a switch per ROM (vivo, huawei, xiaomi, kllk) and a subtitle per ROM (xiaomi,
 * kllk, vivo, huawei), as the limiter and the guide pair them with the ROM checks, then the window and the rate
 * of its daily limit, the interval between guides and the countdown.
 */
public final class InstallGuideSettings {

    private static JSONObject guide(int downloadId) {
        JSONObject guide = SettingsProvider.get(downloadId).getJSONObject("install_guide");
        return guide == null ? new JSONObject() : guide;
    }

    /** @return whether the guide may show at all */
    public static boolean isEnabled(int downloadId) {
        return guide(downloadId).optInt("enable", 0) == 1;
    }

    public static boolean isVivoEnabled(int downloadId) {
        return guide(downloadId).optInt("vivo", 0) == 1;
    }

    public static boolean isHuaweiEnabled(int downloadId) {
        return guide(downloadId).optInt("huawei", 0) == 1;
    }

    public static boolean isXiaomiEnabled(int downloadId) {
        return guide(downloadId).optInt("xiaomi", 0) == 1;
    }

    public static boolean isKllkEnabled(int downloadId) {
        return guide(downloadId).optInt("kllk", 0) == 1;
    }

    public static String getXiaomiSubtitle(int downloadId) {
        return guide(downloadId).optString("xiaomi_subtitle");
    }

    public static String getKllkSubtitle(int downloadId) {
        return guide(downloadId).optString("kllk_subtitle");
    }

    public static String getVivoSubtitle(int downloadId) {
        return guide(downloadId).optString("vivo_subtitle");
    }

    public static String getHuaweiSubtitle(int downloadId) {
        return guide(downloadId).optString("huawei_subtitle");
    }

    /** @return how many days back the daily limit counts */
    public static int getRateDays(int downloadId) {
        return guide(downloadId).optInt("rate_days", 1);
    }

    /** @return the days that must pass between two guides */
    public static long getIntervalDays(int downloadId) {
        return guide(downloadId).optLong("interval_days", 0);
    }

    /** @return the share of shown guides that must have led to an install request */
    public static double getRate(int downloadId) {
        return guide(downloadId).optDouble("rate", 0);
    }

    /** @return the guide's countdown in milliseconds */
    public static long getCountdownMillis(int downloadId) {
        return guide(downloadId).optLong("countdown_seconds", 3) * 1000;
    }
}
