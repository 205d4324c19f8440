/*
 * Assembles a JSONObject of values from static AppInfo getters, a JSONArray of three keyword
 * strings, and the process name looked up with the context from AppContext2. Each call builds new
 * objects and rereads every getter, and every key and keyword comes from decodeString.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.info;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.info.AppInfo;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkInfoJson {

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // The array is filled outside the try, in list order, so it is complete even if a later
        // put fails.
        JSONArray array = new JSONArray();
        for (String keyword : buildKeywords()) {
            array.put(keyword);
        }
        // Puts run in order; an exception skips the rest while earlier entries stay, and a
        // repeated key would replace its earlier value.
        try {
            jsonObject.put(decodeString("").intern(), AppInfo.getStaticValue());
            jsonObject.put(decodeString("").intern(),
                    AppInfo.getSdkName());
            jsonObject.put(decodeString("").intern(), AppInfo.getPresetValue());
            jsonObject.put(decodeString("").intern(), AppInfo.getConstantValue());
            jsonObject.put(decodeString("").intern(), AppInfo.getAppVersion());
            jsonObject.put(decodeString("").intern(), AppInfo.getDeviceId());
            jsonObject.put(decodeString("").intern(), array);
            jsonObject.put(decodeString("").intern(), AppInfo.getProcessName(AppContext2.getContext()));
        } catch (Exception ignored) {
        }
        return jsonObject;
    }

    private List<String> buildKeywords() {
        final String first = decodeString("").intern();
        final String second = decodeString("").intern();
        final String third = decodeString("").intern();
        // Arrays.asList returns a fixed-size list backed by the array, enough for the read-only
        // loop in toJson.
        return Arrays.asList(first, second, third);
    }

    // Reverses the per-position character obfuscation of string constants.
    private static String decodeString(String input) {
        final StringBuilder target = new StringBuilder();
        final char[] chars = input.toCharArray();
        for (int current = 0; current < chars.length; current++) {
            switch (current % 4) {
                case 0:
                    // XOR for indexes 0 to 2 of each group of four, with this class's own
                    // constants, and complement for index 3.
                    target.append((char) (((int) chars[current]) ^ 0x46f03));
                    break;
                case 1:
                    target.append((char) (((int) chars[current]) ^ 0x588c2a49));
                    break;
                case 2:
                    target.append((char) (((int) chars[current]) ^ 0xea7df067));
                    break;
                default:
                    target.append((char) (~((int) chars[current])));
                    break;
            }
        }
        return target.toString();
    }
}
