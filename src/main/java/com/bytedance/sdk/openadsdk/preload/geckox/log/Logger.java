/*
 * A static logging front that forwards to a LogDelegate, by default an AndroidLogDelegate. Output
 * stays off until enable() is called, and no method here turns it off again.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.log;

public class Logger {

    /**
     * 日志开关
     */
    private static boolean enabled = false;

    /**
     * 日志实际输出提供者
     */
    private static LogDelegate delegate = new AndroidLogDelegate();

    public static void debug(String tag, Object... items) {
        // Each level returns early while logging is disabled or the delegate is null, so callers
        // need no checks of their own.
        if (!enabled || delegate == null) {
            return;
        }
        delegate.debug(tag, items);
    }

    public static void warn(String tag, String msg, Throwable e) {
        if (!enabled || delegate == null) {
            return;
        }
        delegate.warn(tag, msg, e);
    }

    public static void error(String tag, String msg, Throwable e) {
        if (!enabled || delegate == null) {
            return;
        }
        delegate.error(tag, msg, e);
    }

    public static void enable() {
        enabled = true;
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
                    sb.append((char) (chars[i] ^ 0x445c2));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x587dff48));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xb7231d19));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }

}
