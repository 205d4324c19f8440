package com.bytedance.sdk.openadsdk.utils;

import android.util.Log;

/**
 * The ad SDK's log: warnings and errors always go to the system log; debug and info lines only while debug logging
 * is on, which it is not unless the SDK turns it on.
 */
public final class LogUtils {

    private static final String TAG = "AdSdk";

    private static volatile boolean debugEnabled;

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tagOf(tag), String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (debugEnabled) {
            Log.i(tagOf(tag), String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tagOf(tag), String.valueOf(msg));
    }

    public static void warn(String tag, String msg, Throwable tr) {
        Log.w(tagOf(tag), String.valueOf(msg), tr);
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tagOf(tag), String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tagOf(tag), String.valueOf(msg), tr);
    }

    private static String tagOf(String tag) {
        return tag == null || tag.isEmpty() ? TAG : tag;
    }
}
