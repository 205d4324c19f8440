/*
 * Holds two private static helpers that map a string character by character, each choosing the
 * transform by position modulo 4. Because the interface methods are private, which Java allows
 * from version 9, they can be called only from inside this interface.
 */
package com.umeng.download.pro;

public interface StringDecoder {

    /**
     * Slots 0 to 2 are XORed with their own constants and slot 3 is bit-complemented; for example,
     * index 7 falls in slot 3.
     */
    private static String decodeKey(String keyEncoded) {
        StringBuilder key = new StringBuilder();
        char[] chars = keyEncoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (i % 4 == 0) {
                key.append((char) (chars[i] ^ 0x3d955));
            } else if (i % 4 == 1) {
                key.append((char) (chars[i] ^ 0x5854a984));
            } else if (i % 4 == 2) {
                key.append((char) (chars[i] ^ 0x1d81555e));
            } else {
                key.append((char) (~chars[i]));
            }
        }
        return key.toString();
    }

    /**
     * Uses the same four-slot pattern as decodeKey, written as a switch, with different XOR
     * constants; the output length always equals the input length.
     */
    private static String decodeString(String input) {
        StringBuilder builder = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x3cb03));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x584957e1));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x115629df));
                    break;
                default:
                    builder.append((char) (~chars[i]));
                    break;
            }
        }
        return builder.toString();
    }
}
