/*
 * Plain holder for a video's cache key, local path, integer status and url, all public mutable
 * fields with no checks, plus a private helper that maps a string char by char.
 */
package com.bytedance.sdk.openadsdk.core.video.info;

public class VideoInfo {
    public String cacheKey;
    public String path;
    public int status;
    public String url;

    // Decodes an obfuscated string literal
    private static String xorDecode(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    // Only the low 16 bits of each constant survive the cast to char.
                    result.append((char)(chars[i] ^ 0x47cf3));
                    break;
                case 1:
                    result.append((char)(chars[i] ^ 0x588dec62));
                    break;
                case 2:
                    result.append((char)(chars[i] ^ 0xec437cfc));
                    break;
                default:
                    result.append((char)(~chars[i]));
                    break;
            }
        }
        return result.toString();
    }
}
