/*
 * getValue runs a fixed literal through decodeText and interns the result, so repeated calls
 * return the same String instance.
 */
package com.umeng.download.pro;

public final class StringConstants {

    public static String getValue() {
        return decodeText("").intern();
    }

    /**
     * Slots 0, 1 and 2 of each index modulo 4 are XORed with their own constant and slot 3 is
     * bit-complemented; the char cast keeps the low 16 bits.
     */
    private static String decodeText(String encoded) {
        StringBuilder sb = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int slot = i % 4;
            if (slot == 0) {
                sb.append((char) (chars[i] ^ 0x38ae5));
            } else if (slot == 1) {
                sb.append((char) (chars[i] ^ 0x583876ff));
            } else if (slot != 2) {
                sb.append((char) (~chars[i]));
            } else {
                sb.append((char) (chars[i] ^ 0xd986db82));
            }
        }
        return sb.toString();
    }
}
