/*
 * Holds a template's type name, type value and style, fills them from JSON in parse, and maps the
 * type name to an integer code through the static TYPE_CODES table. parse reads the two strings
 * and passes the nested style object to TemplateStyle.fromJson. getTypeCode returns 0 for an empty
 * or unmapped name and, for one particular name, first appends typeValue before the lookup. All
 * keys, both in the table and in parse, come from decodeString.
 */
package com.bytedance.sdk.openadsdk.core.dynamic.info;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DynamicTemplate {

    /**
     * Filled once by the static block with 32 puts mapping to codes 0 to 7; it is public and
     * mutable, and if two keys from decodeString are equal the later put wins.
     */
    public static final Map<String, Integer> TYPE_CODES = new HashMap<>();

    static {
        TYPE_CODES.put(decodeString("").intern(), 0);
        TYPE_CODES.put(decodeString("").intern(), 0);
        TYPE_CODES.put(decodeString("").intern(), 0);
        TYPE_CODES.put(decodeString("").intern(), 0);
        TYPE_CODES.put(decodeString("").intern(), 0);
        TYPE_CODES.put(decodeString("").intern(), 1);
        TYPE_CODES.put(decodeString("").intern(), 1);
        TYPE_CODES.put(decodeString("").intern(), 1);
        TYPE_CODES.put(decodeString("").intern(), 1);
        TYPE_CODES.put(decodeString("").intern(), 1);
        TYPE_CODES.put(decodeString("").intern(), 1);
        TYPE_CODES.put(decodeString("").intern(), 1);
        TYPE_CODES.put(decodeString("").intern(), 1);
        TYPE_CODES.put(decodeString("").intern(), 1);
        TYPE_CODES.put(decodeString("").intern(), 4);
        TYPE_CODES.put(decodeString("").intern(), 5);
        TYPE_CODES.put(decodeString("").intern(), 6);
        TYPE_CODES.put(decodeString("").intern(), 3);
        TYPE_CODES.put(decodeString("").intern(), 3);
        TYPE_CODES.put(decodeString("").intern(), 3);
        TYPE_CODES.put(decodeString("").intern(), 2);
        TYPE_CODES.put(decodeString("").intern(), 2);
        TYPE_CODES.put(decodeString("").intern(), 2);
        TYPE_CODES.put(decodeString("").intern(), 2);
        TYPE_CODES.put(decodeString("").intern(), 2);
        TYPE_CODES.put(decodeString("").intern(), 2);
        TYPE_CODES.put(decodeString("").intern(), 2);
        TYPE_CODES.put(decodeString("").intern(), 2);
        TYPE_CODES.put(decodeString("").intern(), 2);
        TYPE_CODES.put(decodeString("").intern(), 6);
        TYPE_CODES.put(decodeString("").intern(), 7);
        TYPE_CODES.put(decodeString("").intern(), 7);
    }

    private String typeName;
    private String typeValue;
    private TemplateStyle style;

    /**
     * A result of 0 can come from an empty name, an unmapped name or a name mapped to 0, so
     * callers can't tell these apart.
     */
    public int getTypeCode() {
        if (TextUtils.isEmpty(typeName)) {
            return 0;
        }
        // One type name is looked up together with its value appended
        if (typeName.equals(decodeString("").intern())) {
            // The combined string is stored back into typeName, so later calls look up the
            // combined name; typeValue itself is untouched.
            typeName = typeName + typeValue;
        }
        // Checking for null before the second get avoids unboxing a null Integer, which would
        // throw.
        if (TYPE_CODES.get(typeName) != null) {
            return TYPE_CODES.get(typeName);
        }

        return 0;
    }

    public static void parse(JSONObject info, DynamicTemplate target) {
        // Otherwise all three fields of target are overwritten; a null info or target leaves
        // everything unchanged.
        if (info == null || target == null) {
            return;
        }
        // optString returns the fallback only when the key is absent; the one-argument form used
        // for typeValue returns an empty string instead.
        target.setTypeName(info.optString(decodeString("").intern(),
                decodeString("").intern()));
        target.setTypeValue(info.optString(decodeString("").intern()));
        // optJSONObject gives null when the key is missing or not an object, fromJson then returns
        // null, so getStyle may return null.
        target.setStyle(TemplateStyle.fromJson(info.optJSONObject(decodeString("").intern())));
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }

    public void setStyle(TemplateStyle style) {
        this.style = style;
    }

    public TemplateStyle getStyle() {
        return this.style;
    }

    public void setTypeName(String name) {
        this.typeName = name;
    }

    public String getTypeValue() {
        return this.typeValue;
    }

    // Reverses the per-position character obfuscation of string constants.
    private static String decodeString(String input) {
        final StringBuilder target = new StringBuilder();
        final char[] chars = input.toCharArray();
        for (int current = 0; current < chars.length; current++) {
            switch (current % 4) {
                case 0:
                    target.append((char) (((int) chars[current]) ^ 0x24713));
                    break;
                case 1:
                    target.append((char) (((int) chars[current]) ^ 0x5694e83d));
                    break;
                case 2:
                    target.append((char) (((int) chars[current]) ^ 0x1439d3e0));
                    break;
                default:
                    // Index 3 of each group of four is complemented rather than XORed.
                    target.append((char) (~((int) chars[current])));
                    break;
            }
        }
        return target.toString();
    }
}
