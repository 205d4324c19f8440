/*
 * Decides whether an install guide may be shown and keeps the counters that decision reads.
 * canShowGuide runs three checks in order: a per-ROM settings switch, a minimum interval since the
 * last recorded show time, and a send-to-show ratio over recent days. Counters are stored in
 * SharedPreferences as one JSON object per calendar-day key and are updated by incrementCounts,
 * which is reached through incrementShowCount or recordGuideResult. recordShowTime stores the
 * timestamp that isIntervalElapsed compares against. Every preference access goes through
 * AdConfig.getContext(), so that context must be available before any of these methods is called.
 */
package com.ss.android.downloadlib.guide.install;

import com.umeng.download.pro.AdConfig;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.umeng.download.pro.InstallGuideSettings;
import com.umeng.download.pro.RomDetector2;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安装引导限制检查器。
 * <p>
 * 根据配置开关、时间间隔和发送率进行限制判断
 */
public class InstallGuideLimiter {

    /**
     * The global switch must be on. After that, the first ROM whose match and switch are both true
     * allows the guide. A ROM that matches but has its switch off does not stop the chain, so the
     * later ROM checks still run.
     */
    private static boolean isNetworkAllowed(int downloadId) {
        if (!InstallGuideSettings.isEnabled(downloadId)) {
            return false;
        } else if (RomDetector2.matchesRomA() && InstallGuideSettings.isXiaomiEnabled(downloadId)) {
            return true;
        } else if (RomDetector2.matchesRomE() && InstallGuideSettings.isKllkEnabled(downloadId)) {
            return true;
        } else if (RomDetector2.matchesRomC() && InstallGuideSettings.isVivoEnabled(downloadId)) {
            return true;
        } else if (RomDetector2.matchesAlternateRom() && InstallGuideSettings.isHuaweiEnabled(downloadId)) {
            return true;
        }
        return false;
    }

    public static boolean canShowGuide(int downloadId) {
        // Because && short-circuits, the preference reads in the interval and rate checks run only
        // when the earlier checks pass.
        return isNetworkAllowed(downloadId) && isIntervalElapsed(downloadId)
                && isWithinDailyRate(downloadId);
    }

    public static void incrementShowCount() {
        incrementCounts(true);
    }

    /**
     * The show count always grows by one. The second counter grows only when sendOnly is true, so
     * incrementShowCount increments both counters. If the stored text does not parse, the
     * exception is caught and nothing is written for that day.
     */
    private static void incrementCounts(boolean sendOnly) {
        String key = formatDateKey(System.currentTimeMillis());
        SharedPreferences prefs = AdConfig.getContext().getSharedPreferences(decodeString("").intern(), Context.MODE_PRIVATE);
        String json = prefs.getString(key, decodeString("").intern());
        try {
            JSONObject obj = new JSONObject(json);
            // optInt returns 0 for an absent field, so the first event of a day stores 1.
            int show = obj.optInt(decodeString("").intern());
            obj.putOpt(decodeString("").intern(), show + 1);
            if (sendOnly) {
                int send = obj.optInt(decodeString("").intern());
                obj.putOpt(decodeString("").intern(), send + 1);
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, obj.toString());
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a later getDailyCounts call sees the new value.
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否达到发送率限制。
     */
    private static boolean isWithinDailyRate(int downloadId) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int days = InstallGuideSettings.getRateDays(downloadId);
        int totalSend = 0;
        int totalShow = 0;
        // Walks back one day at a time from today, summing the counts of each day. With
        // getRateDays equal to 3, it reads today and the two days before. With zero or fewer days,
        // both totals stay 0, and the check at the end passes for any finite rate.
        while (days > 0) {
            Pair<Integer, Integer> counts = getDailyCounts(cal.getTimeInMillis());
            totalShow += counts.first;
            totalSend += counts.second;
            // Moving back by 24 hours in milliseconds lands on the previous calendar day's key.
            cal.setTimeInMillis(cal.getTimeInMillis() - 86400000L);
            days--;
        }
        double rate = InstallGuideSettings.getRate(downloadId);
        // For example, with rate 0.5, 10 shows and 4 sends, 4 >= 5 is false and the guide is
        // blocked. With 5 sends, it is allowed.
        return (totalSend >= rate * totalShow);
    }

    public static void recordShowTime() {
        SharedPreferences prefs = AdConfig.getContext().getSharedPreferences(decodeString("").intern(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(decodeString("").intern(), System.currentTimeMillis());
        editor.apply();
    }

    public static void recordGuideResult(JSONObject res) {
        // send is true only when res is non-null, has the field and that field equals 1. A null
        // res still counts one show.
        boolean send = res != null && res.has(decodeString("").intern())
                && res.optInt(decodeString("").intern()) == 1;
        incrementCounts(send);
    }

    // 获取指定日期的展示和请求次数
    private static Pair<Integer, Integer> getDailyCounts(long time) {
        String key = formatDateKey(time);
        SharedPreferences prefs = AdConfig.getContext().getSharedPreferences(decodeString("").intern(), Context.MODE_PRIVATE);
        String json = prefs.getString(key, decodeString("").intern());
        try {
            JSONObject obj = new JSONObject(json);
            int show = obj.optInt(decodeString("").intern());
            int req = obj.optInt(decodeString("").intern());
            // first is the show count and second is the count that isWithinDailyRate sums as
            // sends.
            return new Pair<>(show, req);
        } catch (JSONException e) {
            e.printStackTrace();
            // A day whose stored text cannot be parsed counts as zero shows and zero sends.
            return new Pair<>(0, 0);
        }
    }

    // 将时间戳格式化为日期键
    private static String formatDateKey(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int y = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is 0. Keys use the default time zone, so one
        // day's key follows the device's local date.
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DAY_OF_MONTH);
        return y + decodeString("").intern() + m + decodeString("").intern() + d;
    }

    // 判断距上次显示是否超过间隔天数
    private static boolean isIntervalElapsed(int downloadId) {
        SharedPreferences prefs = AdConfig.getContext().getSharedPreferences(decodeString("").intern(), Context.MODE_PRIVATE);
        // If no show time was ever recorded, last is 0 and the elapsed time is measured from the
        // epoch.
        long last = prefs.getLong(decodeString("").intern(), 0);
        return System.currentTimeMillis() - last >= InstallGuideSettings.getIntervalDays(downloadId) * 86400000;
    }

    // String 去混淆辅助方法
private static String decodeString(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        // Uses the same four-position scheme as the handler's helper, but with different XOR
        // constants.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 4) {
                case 0:
                    mask = 0x00033645;
                    sb.append((char) (chars[i] ^ mask));
                    break;
                case 1:
                    mask = 0x581b6d85;
                    sb.append((char) (chars[i] ^ mask));
                    break;
                case 2:
                    mask = 0x1a8b0715;
                    sb.append((char) (chars[i] ^ mask));
                    break;
                default:
                    sb.append((char) (~chars[i]));
                    break;
            }
        }
        return sb.toString();
    }
}
