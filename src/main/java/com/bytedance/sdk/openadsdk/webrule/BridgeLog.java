/*
 * Sends the bridge's debug and error messages to Android's log, all under the one tag "JsBridge".
 */
package com.bytedance.sdk.openadsdk.webrule;

import android.util.Log;

/** The JS bridge's log. */
final class BridgeLog {

    private static final String TAG = "JsBridge";

    private BridgeLog() {
    }

    static void debug(String message) {
        Log.d(TAG, message);
    }

    static void error(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
