package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.content.SharedPreferences;

/** The ad SDK's small persistent values, such as the event log's state, in the app's preferences. */
public final class SettingsStore {

    private static volatile SettingsStore instance;

    private final SharedPreferences preferences;

    private SettingsStore(Context context) {
        preferences = context.getSharedPreferences("ad_sdk_settings", Context.MODE_PRIVATE);
    }

    public static SettingsStore getInstance(Context context) {
        if (instance == null) {
            synchronized (SettingsStore.class) {
                if (instance == null) {
                    instance = new SettingsStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
