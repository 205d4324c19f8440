/*
 * Extends BaseResponse with access to the response body as an InputStream and a release step.
 * CachedStreamResponse forwards both of these to a wrapped StreamResponse.
 */
package com.umeng.download.pro;

import java.io.IOException;
import java.io.InputStream;

public interface StreamResponse extends BaseResponse {

    private static String decodeString(String original) {
        StringBuilder builder = new StringBuilder();
        char[] chars = original.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int i2 = i % 4;
            if (i2 == 0) {
                builder.append((char) (chars[i] ^ 0x43fba));
            } else if (i2 != 1) {
                if (i2 != 2) {
                    builder.append((char) (~chars[i]));
                } else {
                    builder.append((char) (chars[i] ^ 0x87771ef7));
                }
            } else {
                builder.append((char) (chars[i] ^ 0x58739a64));
            }
        }
        return builder.toString();
    }

    /**
     * Can throw IOException when the body cannot be opened. CachedStreamResponse returns null here
     * when it holds no stream.
     */
    InputStream getStream() throws IOException;

    /**
     * CachedStreamResponse calls this on its source only when one is present.
     */
    void release();
}
