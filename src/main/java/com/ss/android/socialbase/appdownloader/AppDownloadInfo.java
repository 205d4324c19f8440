/*
 * Holds one downloaded app's package name, version code, display name, download URL and local file
 * path, and converts it to and from JSON. writeToJson fills a caller's object, toJsonObject and
 * toJsonString build on it, and fromJson reads the same fields back. Every JSON key and toString
 * label comes from xorDecodeE, so a round trip only works while writer and reader pass matching
 * inputs.
 */
package com.ss.android.socialbase.appdownloader;

import android.text.TextUtils;

import org.json.JSONObject;

public class AppDownloadInfo {

    public String packageName;

    /**
     * -1 means no known version, and fromJson restores it whenever the stored value is empty or
     * missing.
     */
    public int versionCode = -1;

    public String appName;

    public String downloadUrl;

    public String filePath;

    /**
     * A null object is ignored. An exception from any put is swallowed and skips the remaining
     * puts, so the object can be left partly filled.
     */
    public void writeToJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            jsonObject.put(xorDecodeE("").intern(), packageName);
            // Stored as a string, for example 42 becomes "42", because fromJson reads it back with
            // optString and parses it.
            jsonObject.put(xorDecodeE("").intern(), String.valueOf(versionCode));
            jsonObject.put(xorDecodeE("").intern(), downloadUrl);
            jsonObject.put(xorDecodeE("").intern(), appName);
            jsonObject.put(xorDecodeE("").intern(), filePath);
        } catch (Throwable ignore) {
        }

    }

    /**
     * Returns null only for null or empty input. Malformed JSON or a bad version still yields an
     * object: for a version of "abc", parseInt throws, the catch prints it, and the four strings
     * already read are kept with versionCode at -1.
     */
    public static AppDownloadInfo fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        AppDownloadInfo appDownloadInfo = new AppDownloadInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            appDownloadInfo.filePath = jsonObject.optString(xorDecodeE("").intern(), null);
            appDownloadInfo.appName = jsonObject.optString(xorDecodeE("").intern(), null);
            appDownloadInfo.downloadUrl = jsonObject.optString(xorDecodeE("").intern(), null);
            appDownloadInfo.packageName = jsonObject.optString(xorDecodeE("").intern(), null);
            // With no fallback, optString gives "" for a missing key, which the next check maps to
            // -1.
            String versionCodeStr = jsonObject.optString(xorDecodeE("").intern());
            if (TextUtils.isEmpty(versionCodeStr)) {
                appDownloadInfo.versionCode = -1;
            } else {
                appDownloadInfo.versionCode = Integer.parseInt(versionCodeStr);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return appDownloadInfo;
    }

    /**
     * Builds a new object on each call, so callers may modify the result freely.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        writeToJson(jsonObject);
        return jsonObject;
    }

    @Override
    public String toString() {
        // String concatenation renders null fields as the text "null".
        return xorDecodeE("").intern() + packageName + "" +
                xorDecodeE("").intern() + versionCode +
                xorDecodeE("").intern() + downloadUrl + "" +
                xorDecodeE("").intern() + appName + "" +
                xorDecodeE("").intern() + filePath + "";
    }

    public String toJsonString() {
        return toJsonObject().toString();
    }

    // Decodes an obfuscated string literal.
    private static String xorDecodeE(String s) {
        // Transforms each char by its index mod 4: indexes 0 to 2 are XORed with their own
        // constants, and index 3 is bit-complemented. For example, index 6 gives 6 % 4 = 2 and
        // uses the third constant. The char cast keeps only the low 16 bits of each result.
        StringBuilder sb = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (cs[i] ^ 0x11dbe));
                    break;
                case 1:
                    sb.append((char) (cs[i] ^ 0x31efa30));
                    break;
                case 2:
                    sb.append((char) (cs[i] ^ 0x30ad1545));
                    break;
                default:
                    sb.append((char) ~cs[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
