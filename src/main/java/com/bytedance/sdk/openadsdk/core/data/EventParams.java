/*
 * Holds a key, a value and optional string extras for one event, and turns them into a JSONObject.
 * The fields are set through setters and then read by toJson.
 */
package com.bytedance.sdk.openadsdk.core.data;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

public class EventParams {
    private String key;
    private String value;
    private Map<String, String> extras;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    /**
     * Produces output only when both key and value are non-empty; otherwise it returns an empty
     * object. With both present it writes key, value and a nested extras object, even when the map
     * is null or empty, so the output keeps the same shape. Exceptions are swallowed and leave
     * whatever was put before the failure. Example: key "k", value "v" and null extras give three
     * entries, the third an empty object.
     */
    public JSONObject toJson() {
        JSONObject params = new JSONObject();
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            try {
                params.put(decodeKey("").intern(), key);
                params.put(decodeKey("").intern(), value);
                JSONObject paramExtras = new JSONObject();
                if (extras != null && extras.size() > 0) {
                    for (Map.Entry<String, String> entry : extras.entrySet()) {
                        // Entries are copied one by one into a new JSONObject, so later changes to
                        // the map do not change this JSON.
                        paramExtras.put(entry.getKey(), entry.getValue());
                    }
                }
                params.put(decodeKey("").intern(), paramExtras);
            } catch (Exception e) {
            }
        }
        return params;
    }

    // Reverses the per-position XOR masking applied to obfuscated strings.
    private static String decodeKey(String src) {
        // Each character is transformed by index modulo 4: XOR with one of three class-specific
        // constants, cut to 16 bits by the cast, or a complement at index 3.
        StringBuilder builder = new StringBuilder();
        char[] chars = src.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x4e016));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x59d45d99));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xa1014a78));
                    break;
                default:
                    builder.append((char) (~ chars[i]));
                    break;
            }
        }
        return builder.toString();
    }
}
