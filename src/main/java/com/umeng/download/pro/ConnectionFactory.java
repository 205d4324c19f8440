/*
 * Abstracts opening a connection for a URL with a list of request headers, returning a
 * BaseResponse whose status and headers can then be read. Failures to connect surface as
 * IOException.
 */
package com.umeng.download.pro;

import java.io.IOException;
import java.util.List;

public interface ConnectionFactory {

    private static String decodeString(String original) {
        StringBuilder builder = new StringBuilder();
        char[] chars = original.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int i2 = i % 4;
            if (i2 == 0) {
                builder.append((char) (chars[i] ^ 0x3eaca));
            } else if (i2 != 1) {
                if (i2 != 2) {
                    builder.append((char) (~chars[i]));
                } else {
                    builder.append((char) (chars[i] ^ 0x4329ef82));
                }
            } else {
                builder.append((char) (chars[i] ^ 0x58568d67));
            }
        }
        return builder.toString();
    }

    /**
     * The header list carries extra request headers such as those built by
     * DownloadUtils2.addRangeHeaders.
     */
    BaseResponse connect(String url, List<HttpHeader> header) throws IOException;
}
