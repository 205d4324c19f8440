/*
 * Stores and reads typed preference values through the app's ContentResolver, so that separate
 * processes can share the same values. Each accessor builds a URI from a fixed base, the key and
 * an optional channel suffix. Writes send a ContentValues with update, and remove and clear use
 * delete. Reads use getType, and the string it returns is parsed back into the requested type.
 * init must run first: isReady refuses every call until both the stored Context and the
 * AppContext2 context exist. Every failure is swallowed, so writes silently do nothing and reads
 * fall back to the caller's default.
 */
package com.bytedance.sdk.openadsdk.multipro.cache;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.multipro.AuthorityConfig;
import com.bytedance.sdk.openadsdk.utils.LogUtils;

import java.util.HashSet;
import java.util.Set;

public class CrossProcessPrefs {

    /**
     * Application context captured by init. isReady treats null as not initialised, so no call
     * reaches the resolver before init has run.
     */
    private static Context appContext;

    /**
     * The overloads without a channel pass null. prefixKey turns null into no suffix, so these
     * overloads address the unchannelled entries.
     */
    public static synchronized void putBoolean(String key, Boolean value) {
        putBoolean(null, key, value);
    }

    /**
     * Writers are synchronized on the class, which serialises updates only among threads of this
     * process. Readers are not synchronized.
     */
    public static synchronized void putBoolean(String channel, String key, Boolean value) {
        if (!isReady()) {
            return;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                // URI layout shared by every single-key operation: base, two fixed segments, the
                // key, then the channel suffix. For key "k" with a null channel the URI ends in
                // "k". With channel "c" it ends in "k", then prefixKey's fixed prefix, then "c".
                Uri uri = Uri.parse(getBaseUri() + xorDecode("").intern() + xorDecode("").intern() + key + prefixKey(channel));
                ContentValues values = new ContentValues();
                // Every typed put stores its value under the same fixed column name. The type is
                // not recorded, so the reader must ask for the same type that was written.
                values.put(xorDecode("").intern(), value);
                resolver.update(uri, values, null, null);
            }
        } catch (Throwable e) {

        }
    }

    public static boolean getBoolean(String key, boolean def) {
        return getBoolean(null, key, def);
    }

    public static boolean getBoolean(String channel, String key, boolean def) {
        if (!isReady()) {
            return def;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                // getType is used as the read channel here: the string it returns is the stored
                // value itself, not a MIME type.
                String value = resolver.getType(Uri.parse(getBaseUri() + xorDecode("").intern() + xorDecode("").intern() + key + prefixKey(channel)));
                // Either null or the fixed sentinel string means there is no value, and the
                // caller's default is returned.
                if (value == null || value.equals(xorDecode("").intern())) {
                    return def;
                }
                // parseBoolean never throws. Any string other than "true", in any letter case,
                // becomes false rather than the default.
                return Boolean.parseBoolean(value);
            }
        } catch (Throwable e) {
        }
        return def;
    }


    public static synchronized void putString(String key, String value) {
        putString(null, key, value);
    }

    public static synchronized void putString(String channel, String key, String value) {
        if (!isReady()) {
            return;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                Uri uri = Uri.parse(getBaseUri() + xorDecode("").intern() + xorDecode("").intern() + key + prefixKey(channel));
                ContentValues values = new ContentValues();
                values.put(xorDecode("").intern(), value);
                resolver.update(uri, values, null, null);
            }
        } catch (Throwable e) {

        }
    }

    public static String getString(String key, String def) {
        return getString(null, key, def);
    }

    public static String getString(String channel, String key, String def) {
        if (!isReady()) {
            return def;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                // The string is returned unchanged. Only null and the sentinel fall back to def.
                String value = resolver.getType(Uri.parse(getBaseUri() + xorDecode("").intern() + xorDecode("").intern() + key + prefixKey(channel)));
                if (value == null || value.equals(xorDecode("").intern())) {
                    return def;
                }
                return value;
            }
        } catch (Throwable e) {

        }
        return def;
    }


    public static synchronized void putFloat(String channel, String key, Float value) {
        if (!isReady()) {
            return;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                Uri uri = Uri.parse(getBaseUri() + xorDecode("").intern() + xorDecode("").intern() + key + prefixKey(channel));
                ContentValues values = new ContentValues();
                values.put(xorDecode("").intern(), value);
                resolver.update(uri, values, null, null);
            }
        } catch (Throwable e) {

        }
    }

    public static float getFloat(String channel, String key, float def) {
        if (!isReady()) {
            return def;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                String value = resolver.getType(Uri.parse(getBaseUri() + xorDecode("").intern() + xorDecode("").intern() + key + prefixKey(channel)));
                if (value == null || value.equals(xorDecode("").intern())) {
                    return def;
                }
                // A string that is not a float throws NumberFormatException, and the catch below
                // turns that into the default.
                return Float.parseFloat(value);
            }
        } catch (Throwable e) {

        }
        return def;
    }

    public static synchronized void putLong(String key, Long value) {
        putLong(null, key, value);
    }


    public static synchronized void putLong(String channel, String key, Long value) {
        if (!isReady()) {
            return;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                Uri uri = Uri.parse(getBaseUri() + xorDecode("").intern() + xorDecode("").intern() + key + prefixKey(channel));
                ContentValues values = new ContentValues();
                values.put(xorDecode("").intern(), value);
                resolver.update(uri, values, null, null);
            }
        } catch (Throwable e) {

        }
    }

    public static long getLong(String key, long def) {
        return getLong(null, key, def);
    }

    public static long getLong(String channel, String key, long def) {
        if (!isReady()) {
            return def;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                String value = resolver.getType(Uri.parse(getBaseUri() + xorDecode("").intern() + xorDecode("").intern() + key + prefixKey(channel)));
                if (value == null || value.equals(xorDecode("").intern())) {
                    return def;
                }
                // Long.parseLong rejects decimals and out-of-range digits, so a stored "1.5" makes
                // this return def.
                return Long.parseLong(value);
            }
        } catch (Throwable e) {

        }
        return def;
    }


    public static synchronized void putInt(String key, Integer value) {
        putInt(null, key, value);
    }

    public static synchronized void putInt(String channel, String key, Integer value) {
        if (!isReady()) {
            return;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {

                Uri uri = Uri.parse(getBaseUri() + xorDecode("").intern() + xorDecode("").intern() + key +
                        prefixKey(channel));

                ContentValues values = new ContentValues();
                values.put(xorDecode("").intern(), value);
                resolver.update(uri, values, null, null);
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Null and empty channels both give an empty suffix, so channel "" and channel null address
     * the same entries.
     */
    private static String prefixKey(String channel) {
        if (TextUtils.isEmpty(channel)) {
            return "";
        }
        return xorDecode("").intern() + channel;
    }

    public static int getInt(String channel, String key, int def) {
        if (!isReady()) {
            return def;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                String value = resolver.getType(Uri.parse(getBaseUri() + xorDecode("").intern()
                        + xorDecode("").intern() + key + prefixKey(channel)));
                if (value == null || value.equals(xorDecode("").intern())) {
                    return def;
                }
                // Overflow also lands in the catch: a stored "2147483648" exceeds
                // Integer.MAX_VALUE and yields def.
                return Integer.parseInt(value);
            }
        } catch (Throwable e) {
        }
        return def;
    }

    /**
     * Deletes one entry through the same URI layout as put and get. Key and channel must match the
     * ones used when writing.
     */
    public static void remove(String channel, String key) {
        if (!isReady()) {
            return;
        }

        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                resolver.delete(Uri.parse(getBaseUri() + xorDecode("").intern() + xorDecode("").intern() + key
                        + prefixKey(channel)), null, null);
            }
        } catch (Throwable e) {

        }
    }

    public static void clear(String channel) {
        if (!isReady()) {
            return;
        }

        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                // The key segment and one fixed segment are left out, so this URI names the whole
                // channel rather than a single key. A null channel leaves only the base and one
                // segment.
                resolver.delete(Uri.parse(getBaseUri() + xorDecode("").intern() + prefixKey(channel)), null, null);
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Rebuilt on every call from AuthorityConfig.uriPrefix plus three fixed segments.
     */
    private static String getBaseUri() {
        return AuthorityConfig.uriPrefix + xorDecode("").intern() + xorDecode("").intern() + xorDecode("").intern();
    }

    private static Context getContext() {
        // Falls back to AppContext2 when init has stored no context.
        return appContext == null ? AppContext2.getContext() : appContext;
    }

    /**
     * Returns null when the class is not ready or getContentResolver throws. Every caller checks
     * for null before using the result.
     */
    private static ContentResolver getResolver() {
        try {
            if (isReady()) {
                return getContext().getContentResolver();
            }
        } catch (Throwable e) {
        }
        return null;
    }

    public static void init(Context context) {
        // A null argument falls back to the AppContext2 context. That context may itself be null,
        // which leaves the class not ready.
        appContext = context == null ? AppContext2.getContext() : context.getApplicationContext(); // 保存Application的Context
    }

    public static boolean isReady() {
        // Both contexts must be non-null. The debug message is logged on every refused call.
        if (appContext == null || AppContext2.getContext() == null) {
            LogUtils.debug(xorDecode("").intern());
            return false;
        }
        return true;
    }

    @TargetApi(11)
    public static Set<String> getStringSet(String channel, String key, Set<String> defValues) {
        if (!isReady()) {
            return defValues;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {
                String value = resolver.getType(Uri.parse(getBaseUri() + xorDecode("").intern()
                        + xorDecode("").intern() + key + prefixKey(channel)));
                if (value == null || value.equals(xorDecode("").intern())) {
                    return defValues;
                }
                if (value.matches(xorDecode("").intern())) {
                    // 去掉方括号并分割字符串
                    String[] items = value.substring(1, value.length() - 1).split(xorDecode("").intern());
                    Set<String> set = new HashSet<>();

                    // 遍历字符串数组并填充 Set
                    for (String i : items) {
                        // Reverses the per-element substitution that putStringSet applies before
                        // storing.
                        set.add(i.replace(xorDecode("").intern(), xorDecode("").intern()));
                    }
                    // A new HashSet is built on each successful read. In every other case the
                    // caller's defValues object is returned as-is.
                    return set;
                } else {
                    return defValues;
                }
            }
        } catch (Throwable e) {

        }
        return defValues;
    }

    public static synchronized void putStringSet(String channel, String key, Set<String> values) {
        if (!isReady()) {
            return;
        }
        try {
            ContentResolver resolver = getResolver();
            if (resolver != null) {

                Uri uri = Uri.parse(getBaseUri() + xorDecode("").intern() + xorDecode("").intern() + key +
                        prefixKey(channel));

                ContentValues contentValues = new ContentValues();

                Set<String> set = new HashSet<>();
                // If values is null, this loop throws and the exception is swallowed, so nothing
                // is written.
                for (String i : values) {
                    // Each element is rewritten by a fixed substitution, which getStringSet undoes
                    // on read. Elements that become equal after this collapse into one in the
                    // HashSet.
                    set.add(i.replace(xorDecode("").intern(), xorDecode("").intern()));
                }
                // AbstractCollection.toString joins elements as "[a, b]" in HashSet iteration
                // order. The reader strips the first and last characters, and the original order
                // is not kept.
                contentValues.put(xorDecode("").intern(), set.toString());
                resolver.update(uri, contentValues, null, null);
            }
        } catch (Throwable e) {

        }
    }


    /**
     * Builds the output one char at a time. Positions where index mod 4 equals 3 are bit-inverted,
     * and other positions are XORed with keys[index mod 4]. The inner loop breaks after its first
     * pass, so exactly one key applies. The char cast keeps only the low 16 bits.
     */
    private static String xorDecode(String obfuscated) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = obfuscated.toCharArray();
        int i, slot, value;
        int[] keys = {
                0x38a1d,
                0x583820a8,
                0xd969bffe,
        };
        for (i = 0; i < chars.length; i++) {
            slot = i % 4;
            if (slot == 3) {
                value = ~chars[i];
            } else {
                value = chars[i];
                for (int keyIndex = slot; keyIndex < keys.length; keyIndex++) {
                    value ^= keys[keyIndex];
                    break;
                }
            }
            decoded.append((char) value);
        }
        return decoded.toString();
    }
}
