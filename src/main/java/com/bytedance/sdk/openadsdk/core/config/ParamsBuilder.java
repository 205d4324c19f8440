/*
 * Collects five public string fields on a fresh instance from obtain(), the only way to create one
 * since the constructor is private. Each with* setter overwrites its field and returns the same
 * object, and no field is checked or required.
 */
package com.bytedance.sdk.openadsdk.core.config;

public class ParamsBuilder {
    public String title;
    public String content;
    public String appName;
    public String url;
    public String source;

    private ParamsBuilder() {

    }

    public static ParamsBuilder obtain() {
        return new ParamsBuilder();
    }

    public ParamsBuilder withTitle(String title) {
        this.title = title;
        // Returning this lets calls chain, e.g. obtain().withTitle(t).withUrl(u), with all of them
        // writing into one object.
        return this;
    }

    public ParamsBuilder withContent(String content) {
        this.content = content;
        return this;
    }
    public ParamsBuilder withAppName(String appName) {
        this.appName = appName;
        return this;
    }
    public ParamsBuilder withUrl(String url) {
        this.url = url;
        return this;
    }

    public ParamsBuilder withSource(String resource) {
        this.source = resource;
        return this;
    }



    // 按字符位置异或还原字符串
    private static String decodeString(String str) {
        // XORs each character with one of three constants chosen by its index modulo 4, and
        // bit-inverts it at every fourth index; the cast back to char keeps only the low 16 bits.
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            int value;
            switch (i % 4) {
                case 0:
                    value = charArray[i] ^ 0x3d074;
                    break;
                case 1:
                    value = charArray[i] ^ 0x5849db3d;
                    break;
                case 2:
                    value = charArray[i] ^ 0x11823335;
                    break;
                default:
                    value = ~charArray[i];
                    break;
            }
            sb.append((char) value);
        }
        return sb.toString();
    }
}
