/*
 * Wraps Android SharedPreferences files with a process-wide in-memory map, so repeated reads and
 * unchanged writes can skip the preference store. A null or zero-length file name is replaced by a
 * default through normalizeKey before both the memory lookup and getSharedPreferences. put2 writes
 * through apply and then records the value in memory. getString checks memory first and, on a
 * miss, fills it from a typed read. remove and clear drop entries from both the file and memory.
 * The map sits behind a SoftReference, so the collector may discard it; putMemory then recreates
 * it empty, and values are read from the file again.
 */
package com.bytedance.sdk.openadsdk.multipro.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class PrefsCache {
    // In-memory copy of stored values, keyed by preference file name and then by key
    private static SoftReference<ConcurrentHashMap<String, Map<String, Object>>> cache;

    /**
     * Only this method locks the class, so two writers cannot interleave the memory check with the
     * store; reads and removals take no lock.
     */
    static synchronized <T> void put2(Context context, String name, String key, T value) {
        SharedPreferences preferences = getPreferences(context, name);
        if (preferences == null) {
            return;
        }
        // An equal value in memory skips the write: Integer 5 matches Integer 5, but Long 5L does
        // not, so that write goes ahead. A null value throws here.
        Object cached = getMemory(name, key);
        if (value.equals(cached)) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        // These checks pick the typed setter; a value of any other class puts nothing in the
        // editor but is still recorded in memory below.
        if ((value instanceof Boolean)) {
            editor.putBoolean(key, ((Boolean) value));
        }
        if ((value instanceof String)) {
            editor.putString(key, ((String) value));
        }
        if ((value instanceof Integer)) {
            editor.putInt(key, ((Integer) value));
        }
        if ((value instanceof Long)) {
            editor.putLong(key, ((Long) value));
        }
        if ((value instanceof Float)) {
            editor.putFloat(key, ((Float) value));
        }
        // apply saves asynchronously, and the memory entry is updated right after, so getString
        // sees the new value at once.
        editor.apply();
        putMemory(name, key, value);
    }

    private static int getInt(Context context, String name, String key, int defaultValue) {
        SharedPreferences preferences = getPreferences(context, name);
        if (preferences == null) {
            return defaultValue;
        } else {
            return preferences.getInt(key, defaultValue);
        }
    }

    /**
     * Every failure, including a bad context, is swallowed, so callers cannot tell whether the key
     * was removed.
     */
    static void remove(Context context, String name, String key) {
        try {
            SharedPreferences preferences = getPreferences(context, name);
            if (preferences == null) {
                return;
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(key);
            editor.apply();
            if (PrefsCache.cache != null) {
                if (PrefsCache.cache.get() != null) {
                    String fileName = PrefsCache.normalizeKey(name);
                    if (TextUtils.isEmpty(fileName)) {
                        return;
                    }
                    Map<String, Object> entries = PrefsCache.cache.get().get(fileName);
                    if (entries != null) {
                        // An empty per-file map has nothing to remove; putting the same map back
                        // leaves the outer map pointing at it.
                        if ((entries.size() != 0)) {
                            entries.remove(key);
                            if ((PrefsCache.cache != null) && (PrefsCache.cache.get() != null)) {
                                PrefsCache.cache.get().put(fileName, entries);
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * This empties the file's inner map but keeps the map itself, so later puts reuse it.
     */
    private static void clearMemory(String name) {
        if (PrefsCache.cache != null && PrefsCache.cache.get() != null) {
            Map<String, Object> entries = PrefsCache.cache.get().get(PrefsCache.normalizeKey(name));
            if (entries != null) {
                entries.clear();
            }
        }
    }

    /**
     * On a miss, the typed read is cached even when it is null, but a null in memory reads as a
     * miss, so absent keys are read from the file on every call.
     */
    static String getString(Context context, String name, String key, String type) {
        Object cached = PrefsCache.getMemory(name, key);
        if (cached != null) {
            return cached + "";
        }
        Object stored = PrefsCache.getTyped(context, name, key, type);
        PrefsCache.putMemory(name, key, stored);
        return stored + "";
    }

    // Falls back to a default file name when none is given
    private static String normalizeKey(String name) {
        if (TextUtils.isEmpty(name)) {
            name = PrefsCache.decode("").intern();
        }
        return name;
    }

    private static void putMemory(String name, String key, Object value) {
        if (PrefsCache.cache == null || PrefsCache.cache.get() == null) {
            // The map is created on first use, and again after the collector has cleared the soft
            // reference.
            PrefsCache.cache = new SoftReference<>(new ConcurrentHashMap<String, Map<String, Object>>());
        }
        name = PrefsCache.normalizeKey(name);
        ConcurrentHashMap<String, Map<String, Object>> files = PrefsCache.cache.get();
        // Each file's inner map is created lazily the first time one of its keys is stored.
        if (files.get(name) == null) {
            files.put(name, new HashMap<String, Object>());
        }
        files.get(name).put(key, value);
    }

    /**
     * Returns null if the soft reference, the file's map or the key is missing.
     */
    private static Object getMemory(String name, String key) {
        Object value = null;
        if (PrefsCache.cache != null) {
            ConcurrentHashMap<String, Map<String, Object>> files = PrefsCache.cache.get();
            if (files != null) {
                Map<String, Object> entries = files.get(PrefsCache.normalizeKey(name));
                if (entries != null) {
                    value = entries.get(key);
                }
            }
        }
        return value;
    }

    private static float getFloat(Context context, String name, String key, float defaultValue) {
        SharedPreferences preferences = getPreferences(context, name);
        if (preferences == null) {
            return defaultValue;
        } else {
            return preferences.getFloat(key, defaultValue);
        }
    }

    // Reads a stored value using the requested type tag; null when the key is absent or the tag is unknown
    private static Object getTyped(Context context, String name, String key, String type) {
        // The name is normalized here so the contains check and the typed readers below use the
        // same file.
        name = PrefsCache.normalizeKey(name);
        // An absent key returns null, not the reader's default such as 0 or false.
        if (!PrefsCache.contains(context, name, key)) {
            return null;
        }
        // Tags are compared ignoring case, and the first match picks the reader; asking for a type
        // other than the one stored makes SharedPreferences throw ClassCastException.
        if (type.equalsIgnoreCase(PrefsCache.decode("").intern())) {
            return PrefsCache.readString(context, name, key, null);
        }
        if (type.equalsIgnoreCase(PrefsCache.decode("").intern())) {
            return Boolean.valueOf(PrefsCache.getBoolean(context, name, key, false));
        }
        if (type.equalsIgnoreCase(PrefsCache.decode("").intern())) {
            return Integer.valueOf(PrefsCache.getInt(context, name, key, 0));
        }
        if (type.equalsIgnoreCase(PrefsCache.decode("").intern())) {
            return Long.valueOf(PrefsCache.getLong(context, name, key, 0L));
        }
        if (type.equalsIgnoreCase(PrefsCache.decode("").intern())) {
            return Float.valueOf(PrefsCache.getFloat(context, name, key, 0.0F));
        }
        // A tag that reaches this point gets a string read only if it matches this last name;
        // every other tag gets null.
        if (!type.equalsIgnoreCase(PrefsCache.decode("").intern())) {
            return null;
        }
        return PrefsCache.readString(context, name, key, null);
    }

    /**
     * Returns false when the context is null, because getPreferences then returns null.
     */
    static boolean contains(Context context, String name, String key) {
        boolean found = false;
        SharedPreferences preferences = PrefsCache.getPreferences(context, name);
        if ((preferences != null) && (preferences.contains(key))) {
            found = true;
        }
        return found;
    }

    /**
     * Reads the whole file directly, bypassing and not filling the memory map.
     */
    static Map<String, ?> getAll2(Context context, String name) {
        return PrefsCache.getPreferences(context, name).getAll();
    }

    private static boolean getBoolean(Context context, String name, String key, boolean defaultValue) {
        SharedPreferences preferences = getPreferences(context, name);
        if (preferences == null) {
            return defaultValue;
        } else {
            return preferences.getBoolean(key, defaultValue);
        }
    }

    private static SharedPreferences getPreferences(Context context, String name) {
        name = PrefsCache.normalizeKey(name);
        // Mode 0 is Context.MODE_PRIVATE. A null context gives null, which the typed readers turn
        // into their default.
        return context == null ? null : context.getSharedPreferences(name, 0);
    }

    private static long getLong(Context context, String name, String key, long defaultValue) {
        SharedPreferences preferences = getPreferences(context, name);
        if (preferences == null) {
            return defaultValue;
        } else {
            return preferences.getLong(key, defaultValue);
        }
    }

    private static String readString(Context context, String name, String key, String defaultValue) {
        SharedPreferences preferences = getPreferences(context, name);
        if (preferences == null) {
            return defaultValue;
        } else {
            return preferences.getString(key, defaultValue);
        }
    }

    /**
     * The file is cleared before memory, and clearMemory normalizes the same name, so both layers
     * refer to the same file.
     */
    static void clear(Context context, String name) {
        SharedPreferences preferences = PrefsCache.getPreferences(context, name);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
        PrefsCache.clearMemory(name);
    }

    // Decodes an obfuscated string literal character by character
    private static String decode(String encoded) {
        // Same scheme as CacheProvider's decode, but with different XOR keys for positions 0 to 2.
        StringBuilder builder = new StringBuilder();
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            switch (index % 4) {
                case 0:
                    builder.append(((char) (chars[index] ^ 0x2ae2b)));
                    break;
                case 1:
                    builder.append(((char) (chars[index] ^ 0x56bd6c2b)));
                    break;
                case 2:
                    builder.append(((char) (chars[index] ^ 0xad935fa1)));
                    break;
                case 3:
                    builder.append(((char) ~chars[index]));
                    break;
            }
            index = index + 1;
        }
        return builder.toString();
    }
}
