/*
 * Serves ad-list requests that arrive over the JS bridge. The handler holds a weak reference to an
 * AdManager and passes the request JSON to its loadAdList. It answers later through sendResult
 * from the callback, not by returning a value. register binds a factory, so each dispatched
 * request gets a fresh handler around the same AdManager. If the manager has been collected before
 * a request arrives, the handler logs an error and calls fail() instead of loading. Log tags,
 * messages and the result key come from per-class char-transform helpers, not plain literals.
 */
package com.bytedance.sdk.openadsdk.jsbridge.handler;

import android.util.Log;

import com.bytedance.sdk.openadsdk.callback.ResultCallback;
import com.bytedance.sdk.openadsdk.core.SdkConfig;
import com.bytedance.sdk.openadsdk.core.AdManager;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.webrule.HandlerRegistry;
import com.bytedance.sdk.openadsdk.webrule.JsRequestContext;
import com.bytedance.sdk.openadsdk.webrule.RequestHandler;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request and result types are both JSONObject, but handle returns void, so the response reaches
 * the bridge only through sendResult or fail.
 */
public class AdListHandler extends RequestHandler<JSONObject, JSONObject> {
    /**
     * Weak so the handler does not keep the AdManager alive on its own; every use must check get()
     * for null.
     */
    private WeakReference<AdManager> coreRef;

    @Override
    protected void handle(
            JSONObject request,
            JsRequestContext context) throws Exception {

        // Logs only in debug builds; a null request logs just the prefix instead of throwing on
        // toString.
        if (SdkConfig.getInstance().isDebug()) {
            Log.d(decode("").intern(), decode("").intern() + (request != null ? request.toString() : ""));
        }

        // Read once so the null check and the loadAdList call use the same instance.
        AdManager core = coreRef.get();
        if (core == null) {
            Log.e(decode("").intern(), decode("").intern());
            // The return after fail() keeps the load from being attempted on a collected manager.
            fail();
            return;
        }
        // handle returns as soon as loadAdList is called; the response is built and sent when the
        // callback fires.
        core.loadAdList(request, new ResultCallback() {
            @Override
            public void onResult(boolean success, List<AdInfo> adInfoList) {
                try {
                    JSONObject result = new JSONObject();
                    // On success the ad list is turned into a JSONArray under one key; on failure
                    // an object with no keys is sent.
                    if (success) {
                        JSONArray ads = AdManager.toJsonArray(adInfoList);
                        result.put(decodeResultString("").intern(), ads);
                        sendResult(result);
                    } else {
                        sendResult(result);
                    }

                    // Logged after sending, so the log shows exactly the object that was sent.
                    if (SdkConfig.getInstance().isDebug()) {
                        Log.d(decodeResultString("").intern(), decodeResultString("").intern() + result.toString());
                    }
                } catch (Throwable e) {
                    // Any throwable, such as a JSONException from put or a failure in toJsonArray,
                    // is logged and swallowed; if it happens before sendResult, this request gets
                    // no result.
                    Log.e(decodeResultString("").intern(), decodeResultString("").intern(), e);
                }
            }

            // Decodes an obfuscated string literal.
            private static String decodeResultString(String s) {
                // Output has the same length as the input. Index mod 4 picks the transform: 0 to 2
                // XOR with a fixed constant, 3 takes the bitwise complement. For example, index 5
                // uses case 1 and index 7 the default case. The (char) cast keeps only the low 16
                // bits, so the upper bits of each int constant have no effect.
                StringBuilder builder = new StringBuilder();
                char[] chars = s.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    switch (index % 4) {
                        case 0:
                            {
                                builder.append((char) (chars[index] ^ 0x37c04));
                                break;
                            }
                        case 1:
                            {
                                builder.append((char) (chars[index] ^ 0x582d211c));
                                break;
                            }
                        case 2:
                            {
                                builder.append((char) (chars[index] ^ 0x52a2992f));
                                break;
                            }
                        default:
                            {
                                builder.append((char) ~chars[index]);
                                break;
                            }
                    }
                }
                return builder.toString();
            }
        });
    }

    public AdListHandler(AdManager core) {
        this.coreRef = new WeakReference<>(core);
    }

    /**
     * Registers a factory, not an instance, so create() builds a new AdListHandler per request;
     * all of them capture the same core and each wraps it in its own weak reference.
     */
    public static void register(HandlerRegistry registry, AdManager core) {
        registry.register(decode("").intern(), new HandlerFactory() {
            @Override
            public RequestHandler create() {
                return new AdListHandler(core);
            }

            // Decodes an obfuscated string literal.
            private static String decodeFactoryString(String s) {
                // Same position-mod-4 scheme as decodeResultString, with this class's own three
                // XOR constants.
                StringBuilder builder = new StringBuilder();
                char[] chars = s.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    switch (index % 4) {
                        case 0:
                            {
                                builder.append((char) (chars[index] ^ 0x2488b));
                                break;
                            }
                        case 1:
                            {
                                builder.append((char) (chars[index] ^ 0x5694f6ff));
                                break;
                            }
                        case 2:
                            {
                                builder.append((char) (chars[index] ^ 0x156d16fa));
                                break;
                            }
                        default:
                            {
                                builder.append((char) ~chars[index]);
                                break;
                            }
                    }
                }
                return builder.toString();
            }
        });
    }

    // Decodes an obfuscated string literal.
    private static String decode(String s) {
        // Same position-mod-4 scheme, with the outer class's constants; it supplies the registry
        // name and the log text used by handle.
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            switch (index % 4) {
                case 0:
                    {
                        builder.append((char) (chars[index] ^ 0x46ccf));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (chars[index] ^ 0x58823986));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (chars[index] ^ 0xbc1a9236));
                        break;
                    }
                default:
                    {
                        builder.append((char) ~chars[index]);
                        break;
                    }
            }
        }
        return builder.toString();
    }
}
