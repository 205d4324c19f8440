/*
 * Writes the downloader's messages to the Android log, filtered by one static threshold that
 * starts at INFO and is changed through setLogLevel. Every public method passes to print, which
 * drops null messages and any below the threshold.
 */
package com.umeng.download.pro;

import android.util.Log;

/**
 * The downloader's log: messages at or above the level set go to the platform log.
 */
public final class DownloadLogger {

    /**
     * The default of Log.INFO means debug messages print only after setLogLevel lowers it.
     */
    private static int level = Log.INFO;

    private DownloadLogger() {
    }

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    public static boolean isDebugEnabled() {
        // Android priorities rise from VERBOSE to ASSERT, so this is true only at VERBOSE or
        // DEBUG.
        return level <= Log.DEBUG;
    }

    public static void debug(String msg) {
        debug(null, msg);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    private static void print(int priority, String tag, String msg, Throwable tr) {
        if (priority < level || msg == null) {
            return;
        }
        // A tag of "net" gives the name "Downloader-net"; a null or empty tag gives "Downloader".
        String name = tag == null || tag.isEmpty() ? "Downloader" : "Downloader-" + tag;
        // A throwable's stack trace follows the message after a newline.
        Log.println(priority, name, tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr));
    }
}
