/*
 * Holds the analytics SDK version as a string constant, plus a private character transform that
 * cycles through three XOR masks and a bitwise complement by index.
 */
package com.umeng.common;

public class AnalyticsSdkVersion {
    /**
     * A static final String is inlined into callers at compile time, so changing it requires those
     * callers to be recompiled.
     */
    public static final String SDK_VERSION = "9.3.6";

    private static String decodeXorString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x406ab));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x58634c05));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0x522ec217));
                    break;
                default:
                    result.append((char) ~chars[i]);
                    break;
            }
        }
        return result.toString();
    }
}
