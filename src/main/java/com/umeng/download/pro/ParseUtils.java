/*
 * Static helpers for reading configuration. parseLong turns a JSON string field into a long with 0
 * as the fallback, and matchesTag compares a tag against a decoded string, but only while a
 * settings flag reads 1.
 */
package com.umeng.download.pro;

import org.json.JSONObject;

public class ParseUtils {
    /**
     * Returns 0 when the object is null, when the key is absent or when its text is not a whole
     * decimal long, because the NumberFormatException is caught; for example, "42" gives 42, while
     * "4.2" gives 0.
     */
    public static long parseLong(JSONObject jsonObject, String key) {
        if (jsonObject == null) {
            return 0;
        }
        String value = jsonObject.optString(key);
        long r = 0;
        try {
            r = Long.valueOf(value);
        }catch (NumberFormatException e){

        }
        return r;
    }

    /**
     * Returns false when settings is null or when the int stored under the decoded key differs
     * from 1, and a missing entry counts as 1 because of the default. Otherwise the result is
     * whether tag equals the decoded string, so a null tag gives false.
     */
    public static boolean matchesTag(SettingsProvider settings,String tag) {
        if (settings != null && settings.getInt(decode("").intern(), 1) == 1) {
            return decode("").intern().equals(tag);
        }
        return false;
    }

    // Undoes the position-dependent character masking of stored strings
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x4cc23));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x59d213e1));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x7b3037ff));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
