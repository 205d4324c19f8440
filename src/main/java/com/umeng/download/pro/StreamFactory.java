/*
 * Abstracts opening a streaming response for a URL at a start offset with extra request headers.
 * The resulting StreamResponse exposes a body stream in addition to status and headers.
 */
package com.umeng.download.pro;

import java.io.IOException;
import java.util.List;

public interface StreamFactory {

    private static String decodeString(String original) {
        StringBuilder builder = new StringBuilder();
        char[] chars = original.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int i2 = i % 4;
            if (i2 == 0) {
                builder.append((char) (chars[i] ^ 0x3e02c));
            } else if (i2 != 1) {
                if (i2 != 2) {
                    builder.append((char) (~chars[i]));
                } else {
                    builder.append((char) (chars[i] ^ 0x1db84abe));
                }
            } else {
                builder.append((char) (chars[i] ^ 0x585538c6));
            }
        }
        return builder.toString();
    }

    /**
     * The offset is an int, so start positions past Integer.MAX_VALUE bytes cannot be expressed.
     * Failures to open surface as IOException.
     */
    StreamResponse open(int offset, String url, List<HttpHeader> headers)
            throws IOException;
}
