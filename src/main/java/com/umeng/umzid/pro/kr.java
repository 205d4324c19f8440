package com.umeng.umzid.pro;

import android.content.Context;

/** The part that mb starts with the context and its settings. */
public class kr {
    final Context context;
    final km config;

    public kr(Context context, km config) {
        this.context = context;
        this.config = config;
    }
}
