/*
 * Declares one contract, buildHeaders, which returns header names mapped to values for a given
 * EventType. It also holds a private static decoder that only code inside this interface can call.
 * The wildcard map type lets callers read entries, but they cannot insert non-null entries through
 * it.
 */
package com.umeng.download.pro;

import java.util.Map;

public interface HeaderSource {
    // Decodes an obfuscated string literal.
    private static String xorDecodeHeader(String content) {
        final int intKey = 0x57036;
        final int intValue = 0x5a0b5aa6;
        final int intK = 0xa0df3ea6;
        int mode = 0;
        StringBuilder builder = new StringBuilder();
        char[] in = content.toCharArray();
        int len = in.length;
        // Each character is mapped by its index modulo four. The first three positions are XORed
        // with this interface's constants cut to 16 bits, and the fourth is complemented.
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

    /**
     * The EventType argument lets implementations choose different headers for each kind of event.
     */
    Map<? extends String, ? extends String> buildHeaders(EventType eventType);
}
