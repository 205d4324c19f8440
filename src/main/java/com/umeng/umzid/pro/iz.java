package com.umeng.umzid.pro;

import android.util.Log;

/** The log of this package: a() warns, b() tells. */
public final class iz {

    private iz() {
    }

    public static void a(String tag, String msg) {
        Log.w(tag == null || tag.isEmpty() ? "umzid" : tag, msg);
    }

    public static void b(String tag, String msg) {
        Log.d(tag == null || tag.isEmpty() ? "umzid" : tag, msg);
    }
}
