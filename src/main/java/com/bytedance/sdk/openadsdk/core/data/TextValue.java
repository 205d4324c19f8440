/*
 * Wraps a single string and moves it in and out of a one-key JSON object. extractValue reads it
 * from an AdInfo's config without failing on missing pieces.
 */
package com.bytedance.sdk.openadsdk.core.data;

import org.json.JSONObject;

public class TextValue {
    private String value;

    public void setValue(String value) {
        this.value = value;
    }

    public static String extractValue(AdInfo info) {
        // Returns null both when info is null and when its config is null, so a null result does
        // not tell which one was missing.
        if (info == null) return null;
        TextValue v = info.getAdConfig();
        if (v == null) {
            return null;
        } else {
            return v.getValue();
        }
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so an unset value produces an
            // empty object.
            obj.put(decodeString("").intern(), getValue());
        } catch (Exception e) {
            // NOT EXPECTED
        }
        return obj;
    }

    public static TextValue fromJson(JSONObject object) {
        TextValue textValue = new TextValue();
        // optString falls back to the given default when the key is missing, so the stored value
        // is never null after fromJson.
        textValue.setValue(object.optString(decodeString("").intern(), ""));
        return textValue;
    }

    public String getValue() {
        return value;
    }
    
    /**
     * Same per-index character mapping as the helper in ResourceBundle, with its own constants;
     * the interned result is the JSON key.
     */
    private static String decodeString(String str) {
		StringBuilder sb = new StringBuilder();
		char[] chars = str.toCharArray();
		for(int i= 0; i < chars.length; i++){
			switch(i % 4) {
			case 0: {
				char encryptChar = chars[i];
				encryptChar = (char) (encryptChar ^ 0x43489);
				sb.append(encryptChar);
				break;
			}
			case 1: {
				char encryptChar = chars[i];
				encryptChar = (char) (encryptChar ^ 0x5872417f);
				sb.append(encryptChar);
				break;
			}
			case 2: {
				char encryptChar = chars[i];
				encryptChar = (char) (encryptChar ^ 0x85d0ec86);
				sb.append(encryptChar);
				break;
			}
			default: {
				char encryptChar = chars[i];
				encryptChar = (char)(~encryptChar);
				sb.append(encryptChar);
				break;
			}
			}}
    return sb.toString();}
}
