/*
 * Reads typed settings values from a SettingsProvider: either the per-location store returned by
 * SettingsProvider.get, or one built from a DownloadError's JSON. Each accessor decodes its key
 * with decodeString, interns it and asks the store for an int, long, double or string, with a
 * fixed fallback for a missing key. Boolean accessors compare the stored number with 1, so any
 * other value reads as false. extractConfigJson chooses between the global settings object and the
 * error's own extra JSON, and getConfigStore wraps that choice in a SettingsProvider.
 */
package com.umeng.download.pro;

import org.json.JSONObject;

public class ConfigReader {
    /**
     * Reads from the store built from the error rather than from a location, falling back to 0; a
     * null error reaches SettingsProvider.fromJson as a null object.
     */
    public static int readIntFrom(DownloadError e) {
        return getConfigStore(e).getInt(decodeString("").intern(), 0);
    }

    /**
     * The fallback here is 1, so a missing key reads as true; readers with fallback 0 read a
     * missing key as false.
     */
    public static boolean isFlagOne(int location) {
        return get(location).getInt(decodeString("").intern(), 1) == 1;
    }

    public static boolean isFlagEnabledA(int location) {
        return get(location).getInt(decodeString("").intern(), 0) == 1;
    }

    public static boolean isFlagEnabledB(int location) {
        return get(location).getInt(decodeString("").intern(), 1) == 1;
    }

    public static SettingsProvider getConfigStore(DownloadError e) {
        JSONObject s = extractConfigJson(e);
        return SettingsProvider.fromJson(s);
    }

    /**
     * When useGlobalSettings is true, the error's own extra JSON is ignored in favour of the
     * nested object from the global settings.
     */
    public static JSONObject extractConfigJson(DownloadError e) {
        if (e == null) {
            return null;
        }
        if (e.useGlobalSettings()) {
            return getConfigJson();
        }
        return e.getExtraJson();
    }

    public static String getStringF(int location) {
        return get(location).getStringOrEmpty(decodeString("").intern());
    }

    public static double getDoubleDefaultZero(int location) {
        return get(location).getDouble(decodeString("").intern(), 0d);
    }

    public static boolean isFlagZero(int location) {
        return get(location).getInt(decodeString("").intern(), 0) == 1;
    }

    public static double getDoubleDefaultHalf(int location) {
        return get(location).getDouble(decodeString("").intern(), 0.5d);
    }

    public static boolean isFlagEnabledD(int location) {
        return get(location).getInt(decodeString("").intern(), 1) == 1;
    }

    public static long getLongDefault0(int location) {
        return get(location).getLong(decodeString("").intern(), 0L);
    }

    /**
     * Only an exact long 1 counts as set, so a stored 2 or -1 yields false.
     */
    public static boolean isLongFlagR(int location) {
        return get(location).getLong(decodeString("").intern(), 0L) == 1;
    }

    public static String getStringG(int location) {
        return get(location).getStringOrEmpty(decodeString("").intern());
    }

    public static long getLongDefault800(int location) {
        return get(location).getLong(decodeString("").intern(), 800L);
    }

    public static long getLongDefault3000(int location) {
        return get(location).getLong(decodeString("").intern(), 3000L);
    }

    public static int getIntDefault15(int location) {
        return get(location).getInt(decodeString("").intern(), 15);
    }

    public static int getIntDefault3(int location) {
        return get(location).getInt(decodeString("").intern(), 3);
    }

    public static String getStringH(int location) {
        return get(location).getStringOrEmpty(decodeString("").intern());
    }

    public static String getStringI(int location) {
        return get(location).getStringOrEmpty(decodeString("").intern());
    }

    public static boolean isFlagDisabledU(int location) {
        return get(location).getInt(decodeString("").intern(), 0) == 1;
    }

    /**
     * optJSONObject yields null when the key is absent or holds something other than an object, so
     * callers of extractConfigJson can receive null here too.
     */
    public static JSONObject getConfigJson() {
        return AdConfig.getSettings().optJSONObject(decodeString("").intern());
    }

    public static boolean isFlagEnabledE(int location) {
        return get(location).getInt(decodeString("").intern(), 1) == 1;
    }

    private static SettingsProvider get(int location) {
        return  SettingsProvider.get(location);
    }

    public static boolean isLongFlagSet(int location) {
        return get(location).getLong(decodeString("").intern(), 0L) == 1L;
    }

    public static boolean isFlagEnabledN(int location) {
        return get(location).getInt(decodeString("").intern(), 0) == 1;
    }

    /**
     * Takes a store supplied by the caller, so it can read from one made by getConfigStore instead
     * of a per-location store.
     */
    public static int readFlagFromStore(SettingsProvider store) {
        return store.getInt(decodeString("").intern(), 0);
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(String s) {
        // The output has the same length as the input, one character per input character.
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Position modulo 4 picks the transform: the first three positions are XORed with
            // their own constants and the fourth is bitwise complemented; the char cast keeps only
            // the low 16 bits of each result.
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x54436));
                    break;

                case 1:
                    builder.append((char) (chars[i] ^ 0x59fcc3fb));
                    break;

                case 2:
                    builder.append((char) (chars[i] ^ 0x167840a7));
                    break;

                default:
                    builder.append((char) ~chars[i]);
            }
        }
        return builder.toString();
    }
}
