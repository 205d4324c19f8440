/*
 * Receives the outcome of CacheLoader.load: the loaded header map, or null when the key is empty,
 * the load failed, or no source was obtained.
 */
package com.umeng.download.pro;

import java.util.Map;

public interface ResultCallback {

    private static String decodeString(String original) {
        StringBuilder builder = new StringBuilder();
        char[] chars = original.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int i2 = i % 4;
            if (i2 == 0) {
                builder.append((char) (chars[i] ^ 0x48369));
            } else if (i2 != 1) {
                if (i2 != 2) {
                    builder.append((char) (~chars[i]));
                } else {
                    builder.append((char) (chars[i] ^ 0xeda19fc6));
                }
            } else {
                builder.append((char) (chars[i] ^ 0x588e77e6));
            }
        }
        return builder.toString();
    }

    /**
     * CacheLoader.load calls this on its background worker thread, not on the caller's thread.
     */
    void onResult(Map<String, String> result);
}
