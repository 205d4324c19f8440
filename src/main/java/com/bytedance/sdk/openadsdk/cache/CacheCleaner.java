/*
 * Contract for trimming a cache through a single operation, trimCache, which AbstractCacheManager
 * implements by queuing a background trim; the private static helper is usable only inside the
 * interface.
 */
package com.bytedance.sdk.openadsdk.cache;

import java.io.File;
import java.io.IOException;

public interface CacheCleaner {
    // Decodes a string by XOR-ing each char with a key chosen by its position.
    private static String xorChars(String s) {
        final StringBuilder sb = new StringBuilder();
        char c;
        final char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            c = chars[i];
            switch (i % 4) {
                case 0:
                    sb.append((char) (c ^ 0x42d7a));
                    break;
                case 1:
                    sb.append((char) (c ^ 0x58716027));
                    break;
                case 2:
                    sb.append((char) (c ^ 0x857da28c));
                    break;
                default:
                    sb.append((char) (~c));
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * In AbstractCacheManager the given file's parent directory is the cache that gets trimmed.
     */
    void trimCache(File file) throws IOException;
}
