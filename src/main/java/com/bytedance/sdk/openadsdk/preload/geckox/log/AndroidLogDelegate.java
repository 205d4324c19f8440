/*
 * Sends LogDelegate output to android.util.Log. debug() joins its items with the formatter from
 * GeckoServiceProvider and writes them at debug level. warn() and error() pass the message and
 * throwable straight to Log.w and Log.e.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.log;

import android.util.Log;

import com.bytedance.sdk.openadsdk.preload.geckox.service.GeckoServiceProvider;

class AndroidLogDelegate implements LogDelegate {

    @Override
    public void debug(String tag, Object... items) {
        // A null varargs array logs a fixed string instead of calling the formatter.
        if (items == null) {
            Log.d(tag, decodeString("")
                    .intern());
            return;
        }
        Log.d(tag, GeckoServiceProvider.inst().getFormatter().format(items));
    }

    @Override
    public void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    @Override
    public void warn(String tag, String msg, Throwable e) {
        Log.w(tag, msg, e);
    }

    /**
     * Per-index char mapping: XOR with one of three constants, or bitwise complement at every
     * fourth position.
     */
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x5273b));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x59efab81));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xe3801ce4));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }

}
