/*
 * Exposes JSON parsing to the JS bridge as a synchronous handler whose handle returns parseBody's
 * result directly. parseBody reads one string field from the request body, passes it to
 * JsonParser.parse and returns the parsed object. A null body or an empty field instead yields an
 * error object filled by fillError, with code 1 and start and end positions 1. Field names and
 * messages come from the class's own decode helper.
 */
package com.bytedance.sdk.openadsdk.jsbridge.handler;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.webrule.HandlerRegistry;
import com.bytedance.sdk.openadsdk.webrule.JsHandler;
import com.bytedance.sdk.openadsdk.webrule.JsRequestContext;
import com.bytedance.sdk.openadsdk.parser.json.JsonParser;
import com.bytedance.sdk.openadsdk.utils.LogUtils;

import org.json.JSONObject;

public class JsonParseHandler extends JsHandler<JSONObject, JSONObject> {
    @Override
    public JSONObject handle(JSONObject request,
                             JsRequestContext context)  throws Exception {
        return parseBody(request);
    }

    public static void register(HandlerRegistry registry) {
        // One shared instance is registered, so handle must not keep per-request state; it keeps
        // none.
        registry.register(decode("").intern(), new JsonParseHandler());
    }

    /**
     * Never returns null: if JsonParser.parse returned null, the jSON.toString() call in the debug
     * log would throw, and the catch would return the empty result.
     */
    public static JSONObject parseBody(JSONObject body) {
        JSONObject result = new JSONObject();
        if (body == null) {
            fillError(result, 1, decode("").intern(), 1, 1);
            return result;
        }

        try {
            // org.json's optString gives an empty string for a missing key, so the isEmpty check
            // covers both a missing and an empty field.
            String json = body.optString(decode("").intern());
            if (TextUtils.isEmpty(json)) {
                fillError(result, 1, decode("").intern(), 1, 1);
                return result;
            }
            LogUtils.debug(decode("").intern(), decode("").intern() + json);
            JSONObject jSON = JsonParser.parse(json);
            LogUtils.debug(decode("").intern(), decode("").intern() + jSON.toString());

            return jSON;
        } catch (Throwable ex) {
            // Any failure falls back to the empty result.
        }

        return result;
    }

    /**
     * Writes the code, the message and the start and end positions under four keys. A null target
     * is ignored. If a put fails, only the message is logged, and the keys written before it stay
     * in the result.
     */
    private static void fillError(JSONObject result, int errorCode, String msg,
                                  int errorStart, int errorEnd) {
        if (result == null) return;

        try {
            result.put(decode("").intern(), errorCode);
            result.put(decode("").intern(), msg);
            result.put(decode("").intern(), errorStart);
            result.put(decode("").intern(), errorEnd);
        } catch (Exception e) {
            LogUtils.debug(decode("").intern(), msg);
        }
    }

    // Decodes an obfuscated string literal.
    private static String decode(String s) {
        // Index mod 4 picks the transform, as in the other handler's helpers: 0 to 2 XOR with this
        // class's constants, 3 takes the bitwise complement. The (char) cast drops everything
        // above the low 16 bits.
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (chars[i] ^ 0x48dc2));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (chars[i] ^ 0x588fc924));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (chars[i] ^ 0xef3d5e16));
                        break;
                    }
                default:
                    {
                        builder.append((char) ~chars[i]);
                        break;
                    }
            }
        }
        return builder.toString();
    }
}
