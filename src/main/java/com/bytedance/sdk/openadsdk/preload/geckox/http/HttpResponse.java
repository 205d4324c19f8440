/*
 * Holds the result of a POST made through DownloadService2: the header map, body text, status code
 * and status message. The fields are public and final, and headers and body may be null if the
 * creator passes null.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.http;

import java.util.Map;

public class HttpResponse {
    public final Map<String, String> headers;

    public final String body;

    public final int statusCode;

    public final String message;

    public HttpResponse(Map<String, String> headers, String body, int statusCode, String message) {
        this.headers = headers;
        this.body = body;
        this.statusCode = statusCode;
        this.message = message;
    }

    /**
     * Per-index char mapping: XOR with one of three constants, or bitwise complement at every
     * fourth position.
     */
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x44857));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x587e1689));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xb725d6bb));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
