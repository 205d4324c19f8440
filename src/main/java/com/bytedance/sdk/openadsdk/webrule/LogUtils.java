/*
 * Builds log text from a raw string and from a throwable's error code, with a static flag that
 * decides whether the inner part of the raw string is repeated in the output.
 */
package com.bytedance.sdk.openadsdk.webrule;

import android.text.TextUtils;

class LogUtils {
    private static boolean enabled = false;

    static String wrap(String r) {
        if (TextUtils.isEmpty(r)) {
            return decode("").intern();
        }

        String detail = "";
        // When enabled, the detail drops the first and last characters, so "[ab]" gives "ab"; a
        // one-character input makes substring throw.
        if (enabled) {
            detail = r.substring(1, r.length() - 1);
        }

        String log = decode("").intern() + r;
        // An empty detail (flag off, or a two-character input) takes the shorter suffix-only form.
        if (!detail.isEmpty()) {
            log += decode("").intern() + detail + decode("").intern();
        } else {
            log += decode("").intern();
        }

        return log;
    }

    static String describe(Throwable throwable) {
        // Null and any throwable that is not a BridgeException report code 0.
        int code = 0;
        if (throwable instanceof BridgeException) {
            code = ((BridgeException) throwable).code;
        }
        return decode("").intern() + code + decode("").intern();
    }

    static void setEnabled(boolean enabled) {
        LogUtils.enabled = enabled;
    }

    static String empty() {
        return "";
    }

    // String decoder: XOR with a per-position key, every fourth char inverted
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x43233));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x5871dc26));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x85a87abf));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
