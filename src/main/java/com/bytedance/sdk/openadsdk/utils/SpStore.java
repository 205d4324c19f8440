/*
 * Wraps one SharedPreferences file so that each value type is read with a get overload and written
 * with the matching put overload, by key. Every write applies at once in memory and goes to disk
 * in the background.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/** A named preferences file of the ad SDK, read and written by key with the value's own type. */
public final class SpStore {

    private final SharedPreferences preferences;

    private SpStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Each call makes a new wrapper; the file is private to the app.
     */
    public static SpStore of(String name, Context context) {
        return new SpStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /**
     * Gives null when the key is absent.
     */
    public String get(String key) {
        return preferences.getString(key, null);
    }

    public String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int get(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long get(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public boolean get(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public Set<String> get(String key, Set<String> defaultValue) {
        return preferences.getStringSet(key, defaultValue);
    }

    /**
     * apply() returns before the disk write ends, so a read right after this sees the new value.
     */
    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Same as the other puts: the set is stored under the key and replaces any earlier value.
     */
    public void put(String key, Set<String> value) {
        preferences.edit().putStringSet(key, value).apply();
    }

    /**
     * Removing an absent key changes nothing.
     */
    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
