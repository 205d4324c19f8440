package com.umeng.umzid.pro;

import android.content.Context;

/** The part that mb makes over the context on first use. */
public class lh {
    final Context context;

    public lh(Context context) {
        this.context = context;
    }
}
