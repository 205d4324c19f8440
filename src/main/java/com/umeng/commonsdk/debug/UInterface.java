/*
 * Logging contract with one method that takes two strings; nothing here fixes what each string
 * holds or how it is written.
 */
package com.umeng.commonsdk.debug;

public interface UInterface {
    public void log(String str, String str2);

    /**
     * Private interface methods need Java 9 or later and stay invisible to implementers.
     */
    private static String decodeXorString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x3ad63));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x5845c427));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0xe8b912da));
                    break;
                default:
                    result.append((char) ~chars[i]);
                    break;
            }
        }
        return result.toString();
    }
}
