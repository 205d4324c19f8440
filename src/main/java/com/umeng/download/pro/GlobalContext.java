/*
 * Holds the crash monitor's process-wide state in static fields. init stores the app context and
 * the ConfigProvider and builds an AppInfoProvider over that provider, while the event hub and
 * settings exist from class load. Until init runs, getContext, getStorage and getSession return
 * null. Calling init again replaces all three.
 */
package com.umeng.download.pro;

import android.content.Context;

/**
 * The crash monitor's state: the app context, the host's ConfigProvider, the session over it, the listeners
 * and the settings.
 */
public final class GlobalContext {

    private static Context context;
    private static ConfigProvider storage;
    private static AppInfoProvider session;
    private static final EventHub eventHub = new EventHub();
    private static final Settings settings = new Settings();

    private GlobalContext() {
    }

    public static void init(Context appContext, ConfigProvider provider) {
        context = appContext;
        storage = provider;
        session = new AppInfoProvider(provider);
    }

    public static Context getContext() {
        return context;
    }

    public static ConfigProvider getStorage() {
        return storage;
    }

    public static AppInfoProvider getSession() {
        return session;
    }

    public static EventHub getEventHub() {
        return eventHub;
    }

    public static Settings getSettings() {
        return settings;
    }

    /** The monitor's switches. */
    public static final class Settings {
        /**
         * Volatile, so a flag flipped on one thread is seen by readers on other threads without
         * locking.
         */
        private volatile boolean debug;

        public boolean isDebug() {
            return debug;
        }

        public void setDebug(boolean debug) {
            this.debug = debug;
        }
    }
}
