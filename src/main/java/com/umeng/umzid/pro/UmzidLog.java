package com.umeng.umzid.pro;

import android.util.Log;

/** The log of this package: warn() warns, debug() tells. */
public final class UmzidLog {

    private UmzidLog() {
    }

    public static void warn(String tag, String msg) {
        Log.w(tag == null || tag.isEmpty() ? "umzid" : tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag == null || tag.isEmpty() ? "umzid" : tag, msg);
    }
}
