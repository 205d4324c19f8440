package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

import com.bytedance.sdk.openadsdk.event.EventReporter;

/**
 * The ad SDK's context: the application it runs in.
 */
public final class AppContext2 {

    private static volatile Context context;

    private AppContext2() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static EventReporter getEventReporter() {
        return EventReporter.getInstance();
    }
}
