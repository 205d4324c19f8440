/*
 * Resolves settings for an int key by layering a per-instance JSON source over the global config
 * from DownloadManager.getConfig(). Instances live in an LruCache2 keyed by that int, with
 * lastInstance as an unlocked one-entry fast path in front of it. On a miss, forKey builds an
 * instance from a task's extra JSON, taken from a passed DownloadInfo or looked up through
 * DownloadManager2. Typed getters read the source when it holds the key and the key is not forced
 * by extraSettings; otherwise they fall back to global config. getBoolean checks the source's
 * override object, then localSettings, then the default. loadConfig fills the static state in the
 * class initializer and may be called again to refresh it.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsProvider {

    /**
     * Has a null source, so its typed getters always read global config and getBoolean skips the
     * override layer.
     */
    private static final SettingsProvider defaultInstance;
    /**
     * Every access is guarded by synchronizing on this cache object.
     */
    private static final LruCache2<Integer, SettingsProvider> instanceCache;
    /**
     * A key set to 1 here is forced: lookups for it bypass the per-instance source and overrides.
     */
    private static JSONObject extraSettings;
    private static JSONObject localSettings;
    private static Boolean localEnabled;
    private static boolean disabled;
    /**
     * Read without locking in the fast paths, so a reader may see a slightly stale instance.
     */
    private static SettingsProvider lastInstance;
    private final JSONObject overrides;
    private final Boolean overrideEnabled;
    private final JSONObject source;
    /**
     * Not final, because forKey and setSource reassign it when one instance is reused under
     * another key; only the latest key is kept.
     */
    private int cacheKey;

    static {
        defaultInstance = new SettingsProvider(null);
        instanceCache = new LruCache2<Integer, SettingsProvider>(8, 8);
        loadConfig();
    }

    /**
     * A source that is present contributes its override object only when that lookup is not
     * forced. overrideEnabled stays null unless the override object has the enable key and that
     * key is not forced; the value becomes true only for exactly 1, so 2 gives false.
     */
    private SettingsProvider(JSONObject source) {
        JSONObject ov = null;
        this.source = source;
        Boolean en = null;
        if (source != null && !isForced(decodeString("").intern())) {
            ov = source.optJSONObject(decodeString("").intern());
            if (ov != null && ov.has(decodeString("").intern()) && !isForced(decodeString("").intern())) {
                en = ov.optInt(decodeString("").intern(), 0) == 1;
            }
        }
        this.overrides = ov;
        this.overrideEnabled = en;
    }

    public static SettingsProvider get(int key) {
        return forKey(key, null);
    }

    public static SettingsProvider getDefault() {
        return defaultInstance;
    }

    public static SettingsProvider fromJson(JSONObject json) {
        // Returns the default for null input, for the global config object itself, or when
        // disabled. Matching is by identity (==), not by JSON content.
        if (json != null && json != getConfig() && !disabled) {
            SettingsProvider sp = lastInstance;
            if (sp != null && sp.source == json) {
                return sp;
            }
            synchronized (instanceCache) {
                for (SettingsProvider cached : instanceCache.values()) {
                    if (cached.source == json) {
                        lastInstance = cached;
                        return cached;
                    }
                }
            }
            // The new instance is remembered only in lastInstance and is not added to the cache.
            return lastInstance = new SettingsProvider(json);
        }
        return defaultInstance;
    }

    /**
     * Example: get(5) twice in a row; the second call returns lastInstance directly because its
     * cacheKey is 5. A miss builds the instance, caches it under 5 and makes it the fast-path
     * entry.
     */
    private static SettingsProvider forKey(int key, DownloadInfo ti) {
        SettingsProvider sp = lastInstance;
        if (sp != null && sp.cacheKey == key) {
            return sp;
        }
        synchronized (instanceCache) {
            sp = instanceCache.get(key);
        }
        if (sp == null) {
            if (ti == null) {
                sp = loadFromStore(key);
            } else {
                sp = createFrom(ti);
            }
            synchronized (instanceCache) {
                instanceCache.put(key, sp);
            }
        }
        sp.cacheKey = key;
        lastInstance = sp;
        return sp;
    }

    /**
     * Reuses any instance whose source is this same object, rebinding its cacheKey; the result is
     * then cached under key. This can leave one instance stored under several keys.
     */
    public static void setSource(int key, JSONObject json) {
        if (json == null || json == getConfig() || disabled) {
            return;
        }
        SettingsProvider sp;
        synchronized (instanceCache) {
            sp = lastInstance;
            if (sp == null || sp.source != json) {
                sp = null;
                Collection<SettingsProvider> vs = instanceCache.values();
                for (SettingsProvider psp : vs) {
                    if (psp.source == json) {
                        sp = psp;
                        sp.cacheKey = key;
                        break;
                    }
                }
                if (sp == null) {
                    sp = new SettingsProvider(json);
                    sp.cacheKey = key;
                }
                lastInstance = sp;
            } else {
                sp.cacheKey = key;
            }
            instanceCache.put(key, sp);
        }
    }

    public static void remove(int key) {
        SettingsProvider sp = lastInstance;
        if (sp != null && sp.cacheKey == key) {
            // Clears the fast path only if it points at this key; the cache entry is removed in
            // either case.
            lastInstance = null;
        }
        synchronized (instanceCache) {
            instanceCache.remove(key);
        }
    }

    public static void loadConfig() {
        final JSONObject cfg = com.ss.android.socialbase.downloader.downloader.DownloadManager.getConfig();
        // Disabled only when the flag equals 1; a missing flag counts as enabled.
        disabled = cfg.optInt(decodeString("").intern(), 0) == 1;
        extraSettings = cfg.optJSONObject(decodeString("").intern());
        final JSONObject ls = cfg.optJSONObject(decodeString("").intern());
        // Null when localSettings is absent or lacks the enable key; otherwise true only for the
        // value 1.
        final Boolean le = ls == null || !ls.has(decodeString("").intern()) ? null : ls.optInt(decodeString("").intern(), 0) == 1;
        localSettings = ls;
        localEnabled = le;
    }

    public static JSONObject getConfig() {
        return  com.ss.android.socialbase.downloader.downloader.DownloadManager.getConfig();
    }

    /**
     * Creates localSettings on first use and stores 1 or 0 so that getBoolean's comparison with 1
     * reads it back. This is not synchronized and is lost when loadConfig runs again.
     */
    public static void putLocalBoolean(String key, boolean value) {
        try {
            if (localSettings == null) {
                localSettings = new JSONObject();
            }
            localSettings.put(key, value ? 1 : 0);
        } catch (JSONException ignored) {
        }
    }

    public static boolean isForced(String k) {
        return extraSettings != null && extraSettings.optInt(k, 0) == 1;
    }

    /**
     * Falls back to the default instance when disabled, when the task's extra JSON is null or
     * empty, or when parsing throws.
     */
    private static SettingsProvider createFrom(DownloadInfo ti) {
        if (disabled) {
            return defaultInstance;
        }
        try {
            String json = ti.getExtraJson();
            if (!TextUtils.isEmpty(json)) {
                JSONObject settings = new JSONObject(json);
                return new SettingsProvider(settings);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return defaultInstance;
    }

    private static SettingsProvider loadFromStore(int key) {
        if (disabled) {
            return defaultInstance;
        }
        Context ctx = com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext();
        if (ctx != null) {
            // The int key is used as the task id for the lookup; an absent context or task yields
            // the default.
            DownloadInfo ti = com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(ctx).getTaskInfo(key);
            if (ti != null) {
                return createFrom(ti);
            }
        }
        return defaultInstance;
    }

    public boolean getBooleanOrFalse(String k) {
        return getSourceBoolean(k, false);
    }

    /**
     * Example: overrides {k:1} gives true. Overrides without k but with overrideEnabled false
     * gives false. With no override layer, localSettings decides the same way, and the default is
     * returned only when neither layer answers.
     */
    public boolean getBoolean(String k, boolean defValue) {
        if (overrides != null && !isForced(k)) {
            if (overrides.has(k)) {
                return overrides.optInt(k, defValue ? 1 : 0) == 1;
            } else if (overrideEnabled != null) {
                return overrideEnabled;
            }
        }
        if (localSettings != null) {
            if (localSettings.has(k)) {
                return localSettings.optInt(k, defValue ? 1 : 0) == 1;
            } else if (localEnabled != null) {
                return localEnabled;
            }
        }
        return defValue;
    }

    public boolean getSourceBoolean(String k, boolean defValue) {
        if (source == null || !source.has(k) || isForced(k)) {
            return getConfig().optBoolean(k, defValue);
        }
        return source.optBoolean(k, defValue);
    }

    public double getDouble(String k, double defValue) {
        // Same fallback rule as the other typed getters: the global config answers when the source
        // is missing, lacks k, or k is forced.
        if (source == null || !source.has(k) || isForced(k)) {
            return getConfig().optDouble(k, defValue);
        }
        return source.optDouble(k, defValue);
    }

    public int getIntOrZero(String k) {
        return getInt(k, 0);
    }

    public int getInt(String k, int defValue) {
        if (source == null || !source.has(k) || isForced(k)) {
            return getConfig().optInt(k, defValue);
        }
        return source.optInt(k, defValue);
    }

    public long getLong(String k, long defValue) {
        if (source == null || !source.has(k) || isForced(k)) {
            return getConfig().optLong(k, defValue);
        }
        return source.optLong(k, defValue);
    }

    public String getString(String k, String defValue) {
        if (source == null || !source.has(k) || isForced(k)) {
            return getConfig().optString(k, defValue);
        }
        return source.optString(k, defValue);
    }

    public JSONObject getJSONObject(String k) {
        if (source == null || !source.has(k) || isForced(k)) {
            return getConfig().optJSONObject(k);
        }
        return source.optJSONObject(k);
    }

    public JSONArray getJSONArray(String k) {
        if (source == null || !source.has(k) || isForced(k)) {
            return getConfig().optJSONArray(k);
        }
        return source.optJSONArray(k);
    }

    /**
     * Missing values in both layers come back as an empty string rather than null.
     */
    public String getStringOrEmpty(String k) {
        return getString(k, "");
    }

    public boolean isEnabled(String k) {
        return getBoolean(k, false);
    }

    // Decodes an obfuscated string literal.
    private static String decodeString(String s) {
        // Applies the same index-modulo-4 mapping as NamedThreadFactory.decodeName, but with its
        // own three XOR constants.
        StringBuilder sb = new StringBuilder();
        char[] sc = s.toCharArray();
        for (int i = 0; i < sc.length; ++i) {
            switch (i % 4) {
                case 3: {
                    sb.append((char) ~sc[i]);
                    break;
                }
                case 0: {
                    sb.append((char) ((int) sc[i] ^ 0x5E426));
                    break;
                }
                case 1: {
                    sb.append((char) ((int) sc[i] ^ 0x5a35931d));
                    break;
                }
                case 2: {
                    sb.append((char) ((int) sc[i] ^ 0x3bfc9b16));
                    break;
                }
            }
        }
        return sb.toString();
    }
}
