/*
 * Carries per-request parameters in public fields, with type and count at -1 and version at 1
 * until set. copy() makes a new instance and carries over type, count, list, version and
 * timestamp.
 */
package com.bytedance.sdk.openadsdk.core.data;

import com.bytedance.sdk.openadsdk.utils.SdkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Describe some common parameters of current request.
 */
public class RequestState {

    /**
     * Set once per instance by the initializer. Every new RequestState, including one made by
     * copy(), therefore gets its own value from SdkUtils.generateRequestId rather than sharing
     * this one.
     */
    public final String requestId = SdkUtils.generateRequestId();

    public int type = -1;
    public int count = -1;
    public JSONArray list = null;

    /**
     * version = 1 as default
     */
    public int version = 1;

    public long timestamp;

    /**
     * Optional parameter.
     */
    public JSONObject extra = null;

    public RequestState copy() {
        RequestState copy = new RequestState();
        copy.type = type;
        copy.count = count;
        // The copy shares the same JSONArray reference, so changes to it show in both objects.
        copy.list = list;
        copy.version = version;
        copy.timestamp = timestamp;

        // extra is not assigned, so the copy's extra stays at its default null.
        return copy;
    }
    
    private static String decodeString(String str) {
		StringBuilder sb = new StringBuilder();
		char[] chars = str.toCharArray();
		for(int i= 0; i < chars.length; i++){
			switch(i % 4) {
			case 0: {
				char encryptChar = chars[i];
				encryptChar = (char) (encryptChar ^ 0x354f5);
				sb.append(encryptChar);
				break;
			}
			case 1: {
				char encryptChar = chars[i];
				encryptChar = (char) (encryptChar ^ 0x581f099c);
				sb.append(encryptChar);
				break;
			}
			case 2: {
				char encryptChar = chars[i];
				encryptChar = (char) (encryptChar ^ 0x1f4a0915);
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
