/*
 * Declares the two network operations the downloader needs. One streams a GET response into a
 * BufferOutputStream; the other posts a string body and returns an HttpResponse. Both may throw
 * any Exception.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.http;

import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.BufferOutputStream;

public interface DownloadService2 {

    /**
     * http get，响应内容写入 stream
     *
     * @throws Exception
     */
    void downloadTo(String url, long fileSize, BufferOutputStream stream) throws Exception;

    /**
     * http post
     *
     * @throws Exception
     */
    HttpResponse fetch(String url, String content) throws Exception;

    /**
     * Per-index char mapping: each char is XORed with one of three constants, or
     * bitwise-complemented at every fourth position.
     */
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x46604));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x5881aa7a));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xbac53bc0));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }

}
