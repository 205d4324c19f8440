/*
 * Sends one event to a server API. A JSON body is built from the given code and timestamp, and a
 * JsonRequest with a 10-second-timeout retry policy is submitted to the shared request queue from
 * ConfigManager. The endpoint path, JSON field names and fixed values are all produced at runtime
 * by decodeString.
 */
package com.bytedance.sdk.openadsdk.core.limit;

import android.content.Context;

import com.bytedance.sdk.openadsdk.image.ConfigManager;
import com.bytedance.sdk.openadsdk.utils.SdkUtils;
import com.umeng.download.pro.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报事件
 */
public class EventReporter {
    public static void report(Context context, String code, long timestamp) {
        JSONObject bodyJson = buildPayload(code, timestamp);
        // The request is built and queued here, and the method returns without waiting for any
        // response.
        new JsonRequest(1,
                SdkUtils.getApiUrl(decodeString("").intern()),
                bodyJson,
                null)
                .setRetryPolicy(ConfigManager.createRetryPolicy().setTimeout(10000))
                .build(ConfigManager.getInstance(context).getRequestQueue());
    }

    /**
     * Puts four entries in the body: two with fixed decoded values, one with the caller's code and
     * one with the timestamp.
     */
    private static JSONObject buildPayload(String code, long timestamp) {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put(decodeString("").intern(), decodeString("").intern());
            bodyJson.put(decodeString("").intern(), code);
            bodyJson.put(decodeString("").intern(), decodeString("").intern());
            bodyJson.put(decodeString("").intern(), timestamp);
        } catch (JSONException e) {
        }
        return bodyJson;
    }

    // 按字符位置分别异或或取反来还原字符串
    private static String decodeString(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The transform depends on the position mod 4: positions 0 to 2 are XORed with their
            // own constant, and position 3 is bitwise inverted. The cast to char keeps only the
            // low 16 bits of each result.
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x54857));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x59fd38fc));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x16a286a7));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
