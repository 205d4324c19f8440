/*
 * A mutable holder for string identifiers, a JSON array and a map of string parameters that
 * describe extra report data. Most fields are written through setters and read through getters.
 * The parameter map is filled only through putParam.
 */
package com.bytedance.sdk.openadsdk.core.data;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;

public class ReportExtras {
    private String extraId;
    private String extraName;
    private String channel;
    private String source;
    private String tag;
    private JSONArray extraList;
    /**
     * Created here, so getParams never returns null. getParams returns this same map, so changes a
     * caller makes to it affect the holder.
     */
    private HashMap<String,String> params = new HashMap<>();

    public String getSource() {
        return source;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setExtraId(String extraId) {
        this.extraId = extraId;
    }

    public String getExtraId() {
        return extraId;
    }

    public void setExtraName(String extraName) {
        this.extraName = extraName;
    }

    public String getExtraName() {
        return extraName;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Stores the caller's array by reference, so later changes to it show through getExtraList.
     */
    public void setExtraList(JSONArray extraList) {
        this.extraList = extraList;
    }

    public JSONArray getExtraList() {
        return extraList;
    }

    /**
     * Ignores null or empty keys, so the map never holds one. A null value is still stored, and a
     * repeated key overwrites the earlier value. Example: putParam("a","1") then putParam("a","2")
     * leaves "a" mapped to "2".
     */
    public void putParam(String key,String value){
        if (TextUtils.isEmpty(key)){
            return;
        }
        params.put(key,value);
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    // Reverses the per-position XOR masking applied to obfuscated strings.
    private static String decodeKey(String src) {
        // Transforms by index modulo 4: an XOR with one of three constants at indexes 0 to 2, cut
        // to 16 bits by the cast, and a complement at index 3.
        StringBuilder builder = new StringBuilder();
        char[] chars = src.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x3760c));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x582c4ac8));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x5128688f));
                    break;
                default:
                    builder.append((char) (~ chars[i]));
                    break;
            }
        }
        return builder.toString();
    }
}
