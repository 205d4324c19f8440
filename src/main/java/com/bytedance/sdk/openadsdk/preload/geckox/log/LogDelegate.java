/*
 * Defines the three log levels that Logger forwards to. debug takes a tag and raw items to be
 * formatted, while warn and error take a message and a throwable.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.log;

public interface LogDelegate {

    /**
     * debug 日志输出
     */
    void debug(String tag, Object... items);

    /**
     * warn 信息输出
     */
    void warn(String tag, String msg, Throwable e);

    /**
     * error 信息输出
     */
    void error(String tag, String msg, Throwable e);

    /**
     * Per-index char mapping: XOR with one of three constants, or complement at every fourth
     * position.
     */
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x3b682));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x584709ff));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xe3279a8));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }

}
