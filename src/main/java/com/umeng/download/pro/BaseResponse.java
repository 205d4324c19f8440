/*
 * Declares the shared response contract used by the download layer: read a header by name, read
 * the status code (which may throw IOException), and disconnect. CacheEntry and StreamResponse
 * build on it.
 */
package com.umeng.download.pro;

import java.io.IOException;

public interface BaseResponse {

    /**
     * Maps each char by its index mod 4: indices 0, 1 and 2 are XORed with fixed constants, index
     * 3 is bit-complemented, and the char cast keeps the low 16 bits.
     */
    private static String decodeString(String original) {
        StringBuilder builder = new StringBuilder();
        char[] chars = original.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int i2 = i % 4;
            if (i2 == 0) {
                builder.append((char) (chars[i] ^ 0x4c595));
            } else if (i2 != 1) {
                if (i2 != 2) {
                    builder.append((char) (~chars[i]));
                } else {
                    builder.append((char) (chars[i] ^ 0x79bf03ae));
                }
            } else {
                builder.append((char) (chars[i] ^ 0x59d136a6));
            }
        }
        return builder.toString();
    }

    String getHeader(String key);

    int getStatusCode() throws IOException;

    void disconnect();
}
