/*
 * Holds the access-key part of a request body, which Gson serializes using the JSON keys given in
 * the SerializedName annotations. The OS and message-type fields have fixed defaults, and only the
 * key list is set from outside.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Has no setters or getters, so after construction only reflection-based serialization reads these
 * fields.
 */
public class AccessKeyConfig {
    @SerializedName("os")
    private int osType = 0;
    @SerializedName("msg_type")
    private int msgType = 1;
    @SerializedName("gecko_accesskey")
    private List<String> geckoAccessKeys;

    /**
     * Stores the caller's list reference as is.
     */
    public AccessKeyConfig(List<String> list) {
        this.geckoAccessKeys = list;
    }

    // Undoes a per-position character mask.
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x4b06b));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x59c555c0));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0x6d5ce2ce));
                    break;
                default:
                    sb.append((char) (~charArray[i]));
                    break;
            }
        }
        return sb.toString();
    }
}
