package com.umeng.download.pro;

import android.os.Handler;
import android.os.HandlerThread;

/** The crash monitor's own thread, apart from the app's main thread, and a handler on it. */
public final class MainHandler {

    private static HandlerThread thread;
    private static Handler handler;

    public static synchronized HandlerThread getThread() {
        if (thread == null) {
            thread = new HandlerThread("crash-monitor");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return thread;
    }

    public static synchronized Handler getHandler() {
        getThread();
        return handler;
    }
}
