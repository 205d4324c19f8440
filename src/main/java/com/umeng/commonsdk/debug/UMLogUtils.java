/*
 * Builds a string by placing the caller's text between a fixed prefix and suffix, each produced by
 * a private character transform.
 */
package com.umeng.commonsdk.debug;

public class UMLogUtils {
    /**
     * 拼成url
     */
    public static String makeUrl(String string) {
        // StringBuilder appends a null argument as the four letters "null", so makeUrl(null)
        // throws no exception.
        StringBuilder sb = new StringBuilder();
        // intern returns the pooled copy of each computed piece.
        sb.append(decodeXorString("").intern());
        sb.append(string);
        sb.append(decodeXorString("").intern());
        return sb.toString();
    }

    private static String decodeXorString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x3f32a));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x58577a66));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0x44a6817d));
                    break;
                default:
                    result.append((char) ~chars[i]);
                    break;
            }
        }
        return result.toString();
    }

}
