package com.umeng.download.pro;

import org.json.JSONObject;

/**
 * The install guide's settings for a download: the object "install_guide" of the task's settings (SettingsProvider),
 * with the guide's switch, a switch per ROM (b vivo, c huawei, d xiaomi, e kllk) and a subtitle per ROM (f xiaomi,
 * g kllk, h vivo, i huawei), as the limiter and the guide pair them with the ROM checks, then the window and the rate
 * of its daily limit, the interval between guides and the countdown.
 */
public final class qk {

    private static JSONObject guide(int downloadId) {
        JSONObject guide = SettingsProvider.get(downloadId).getJSONObject("install_guide");
        return guide == null ? new JSONObject() : guide;
    }

    /** @return whether the guide may show at all */
    public static boolean a(int downloadId) {
        return guide(downloadId).optInt("enable", 0) == 1;
    }

    public static boolean b(int downloadId) {
        return guide(downloadId).optInt("vivo", 0) == 1;
    }

    public static boolean c(int downloadId) {
        return guide(downloadId).optInt("huawei", 0) == 1;
    }

    public static boolean d(int downloadId) {
        return guide(downloadId).optInt("xiaomi", 0) == 1;
    }

    public static boolean e(int downloadId) {
        return guide(downloadId).optInt("kllk", 0) == 1;
    }

    public static String f(int downloadId) {
        return guide(downloadId).optString("xiaomi_subtitle");
    }

    public static String g(int downloadId) {
        return guide(downloadId).optString("kllk_subtitle");
    }

    public static String h(int downloadId) {
        return guide(downloadId).optString("vivo_subtitle");
    }

    public static String i(int downloadId) {
        return guide(downloadId).optString("huawei_subtitle");
    }

    /** @return how many days back the daily limit counts */
    public static int j(int downloadId) {
        return guide(downloadId).optInt("rate_days", 1);
    }

    /** @return the days that must pass between two guides */
    public static long k(int downloadId) {
        return guide(downloadId).optLong("interval_days", 0);
    }

    /** @return the share of shown guides that must have led to an install request */
    public static double l(int downloadId) {
        return guide(downloadId).optDouble("rate", 0);
    }

    /** @return the guide's countdown in milliseconds */
    public static long m(int downloadId) {
        return guide(downloadId).optLong("countdown_seconds", 3) * 1000;
    }
}
