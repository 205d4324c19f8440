/*
 * Callback through which cache cleaning reports deletions. KeepRecentStrategy calls onCleaned once
 * for each entry it tries to remove.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.cache.strategy;

public interface CleanListener {
    /**
     * name is the entry's file name without its directory, and success is the boolean returned by
     * the delete attempt, so false still means the entry was processed.
     */
    void onCleaned(String name, boolean success);

    private static String decode(String str) {
        StringBuilder decodeStr = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 1:
                    decodeStr.append((char) (charArray[i] ^ 0x582bbcb5));
                    break;
                case 2:
                    decodeStr.append((char) (charArray[i] ^ 0x50fb592a));
                    break;
                case 3:
                    decodeStr.append((char) (charArray[i] ^ -1));
                    break;
                default:
                    decodeStr.append((char) (charArray[i] ^ 0x36f92));
                    break;
            }
        }
        return decodeStr.toString();
    }
}
