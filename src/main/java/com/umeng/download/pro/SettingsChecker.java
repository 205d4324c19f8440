package com.umeng.download.pro;

import android.content.Context;

/** Checks a finished download against an expression from its settings. */
public interface SettingsChecker {

    boolean check(Context context, String expression);
}
