/*
 * Copies three strings from an AdInfo when constructed and, on toJson, writes each non-empty one
 * into a new JSONObject under a key produced by decodeString. The getters run only once, in the
 * constructor, so toJson reflects the AdInfo as it was then, and each call builds a fresh object.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.info;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.data.AdInfo;

import org.json.JSONObject;

public class AdInfoJson {

    private String appName;
    private String deviceId;
    private String versionName;

    public AdInfoJson(AdInfo adInfo) {
        // A null AdInfo leaves all three fields null, so toJson then returns an empty object.
        if (adInfo == null) {
            return;
        }

        // Fields take the getters as they stand: appName gets the ad id, versionName the slot key
        // and deviceId the extra text.
        this.appName = adInfo.getAdId();
        this.versionName = adInfo.getSlotKey();
        this.deviceId = adInfo.getExtraText();
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // TextUtils.isEmpty skips null and zero-length values; an exception from put ends the
            // try early, but entries already added stay in the returned object.
            if (!TextUtils.isEmpty(appName)) jsonObject.put(decodeString("").intern(), appName);
            if (!TextUtils.isEmpty(versionName)) jsonObject.put(decodeString("").intern(), versionName);
            if (!TextUtils.isEmpty(deviceId)) jsonObject.put(decodeString("").intern(), deviceId);
        } catch (Exception ignored) {
        }
        return jsonObject;
    }

    // Reverses the per-position character obfuscation of string constants.
    private static String decodeString(String input) {
        final StringBuilder target = new StringBuilder();
        final char[] chars = input.toCharArray();
        for (int current = 0; current < chars.length; current++) {
            // The index modulo 4 picks the transform: XOR with a per-slot constant for 0 to 2 and
            // complement for 3, and the char cast keeps only the low 16 bits.
            switch (current % 4) {
                case 0:
                    target.append((char) (((int) chars[current]) ^ 0x462cf));
                    break;
                case 1:
                    target.append((char) (((int) chars[current]) ^ 0x58813d49));
                    break;
                case 2:
                    target.append((char) (((int) chars[current]) ^ 0xba9be11e));
                    break;
                default:
                    target.append((char) (~((int) chars[current])));
                    break;
            }
        }
        return target.toString();
    }
}
