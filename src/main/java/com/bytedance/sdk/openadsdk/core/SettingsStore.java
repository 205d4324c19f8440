/*
 * Keeps int and boolean values under string keys in a preference store named "ad_sdk_settings",
 * through one lazily built shared instance. Each getter and setter passes straight through to that
 * store.
 */
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

import com.bytedance.sdk.openadsdk.utils.SpStore;

/** The ad SDK's small persistent values, such as the event log's state, in the app's preferences. */
public final class SettingsStore {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile SettingsStore instance;

    private final SpStore preferences;

    private SettingsStore(Context context) {
        preferences = SpStore.of("ad_sdk_settings", context);
    }

    public static SettingsStore getInstance(Context context) {
        if (instance == null) {
            synchronized (SettingsStore.class) {
                if (instance == null) {
                    // Only the first call's context counts, and it is narrowed to the application
                    // context; later calls ignore their argument.
                    instance = new SettingsStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.get(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.get(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.put(key, value);
    }
}
