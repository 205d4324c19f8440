/*
 * Process-wide flags used by IdentifierManager: initialized is set once init has run, and
 * supported holds the result of its availability check. Both start false, so isSupported and
 * getOaid refuse to run until init sets them.
 */
package com.umeng.download.pro;

public class IdentifierState {

    public static boolean supported = false;
    public static boolean initialized = false;

    /**
     * Positional XOR and invert transform over each char, with this class's own keys.
     */
    private static String decodeString(String content) {
        StringBuilder builder = new StringBuilder();
        char[] arrays = content.toCharArray();
        for (int index = 0; index < arrays.length; ++index) {
            switch (index % 4) {
                case 0:
                    builder.append((char) (arrays[index] ^ 0x35f13));
                    break;
                case 1:
                    builder.append((char) (arrays[index] ^ 0x5829948c));
                    break;
                case 2:
                    builder.append((char) (arrays[index] ^ 0x4f0da247));
                    break;
                default:
                    builder.append((char) ~arrays[index]);
                    break;
            }

        }
        return builder.toString();
    }
}
