/*
 * Declares a StreamResponse subtype with no abstract methods of its own. An implementation
 * satisfies it by implementing StreamResponse's stream, release, header, status and disconnect
 * methods.
 */
package com.umeng.download.pro;

public interface ResponseStream extends StreamResponse {

    /**
     * Transforms each char by its index mod 4, XORing three positions with fixed constants and
     * complementing the fourth.
     */
    private static String decodeString(String original) {
        StringBuilder builder = new StringBuilder();
        char[] chars = original.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int i2 = i % 4;
            if (i2 == 0) {
                builder.append((char) (chars[i] ^ 0x471af));
            } else if (i2 != 1) {
                if (i2 != 2) {
                    builder.append((char) (~chars[i]));
                } else {
                    builder.append((char) (chars[i] ^ 0xebc5373b));
                }
            } else {
                builder.append((char) (chars[i] ^ 0x588c932b));
            }
        }
        return builder.toString();
    }
}
