/*
 * Holds only a private static decoder, which in an interface can be called only from inside the
 * interface body; no abstract methods are declared. The decoder maps each character by its
 * position modulo four: it XORs the first three positions with fixed constants truncated to 16
 * bits and complements the fourth, so the output is as long as the input.
 */
package com.umeng.download.pro;

public interface XorStrings {
    // Decodes an obfuscated string literal.
    private static String xorDecodeStrings(String content) {
        final int intKey = 0x386b8;
        final int intValue = 0x5837ff3d;
        final int intK = 0xd95c2eec;
        int mode = 0;
        StringBuilder builder = new StringBuilder();
        char[] in = content.toCharArray();
        int len = in.length;
        // For an input of length 6, the positions use cases 0, 1, 2, 3, 0, 1.
        for (int i = 0; i < len; i++) {
            mode = i % 4;
            switch (mode) {
                case 0: {
                    builder.append((char) (in[i] ^ intKey));
                    break;
                }
                case 1: {
                    builder.append((char) (in[i] ^ intValue));
                    break;
                }
                case 2: {
                    builder.append((char) (in[i] ^ intK));
                    break;
                }
                default: {
                    builder.append((char) ~in[i]);
                    break;
                }
            }
        }
        return builder.toString();
    }
}
