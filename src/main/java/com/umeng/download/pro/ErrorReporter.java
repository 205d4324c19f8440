/*
 * Writes request-stack warnings and errors to the Android log under "RequestStack"; report uses
 * the caller's tag instead unless it is null or empty.
 */
package com.umeng.download.pro;

import android.util.Log;

/** Logs what went wrong in the request stack. */
public final class ErrorReporter {

    private static final String TAG = "RequestStack";

    private ErrorReporter() {
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void report(Throwable error, String tag) {
        Log.e(tag == null || tag.isEmpty() ? TAG : tag, "error", error);
    }
}
