/*
 * Holder for one report entry: a name, a tag, an enabled flag and a JSON payload, set and read
 * through accessors.
 */
package com.umeng.download.pro;

import org.json.JSONObject;

public class ReportData {

    private String name;
    private String tag;
    /**
     * False until setEnabled is called.
     */
    private boolean enabled;
    /**
     * Null until setData is called; getData returns the same object, so changes made through it
     * show up here.
     */
    private JSONObject data;

    public void setName(String name) {
        this.name = name;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public JSONObject getData() {
        return data;
    }

    /**
     * Per-char XOR mapping keyed on index mod 4.
     */
    private static String decode(String encoded) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = encoded.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x42106));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x586ffba9));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0x83d615e7));
                    break;
                default:
                    sb.append((char) (charArray[i] ^ ~0));
                    break;
            }
        }
        return sb.toString();
    }
}
