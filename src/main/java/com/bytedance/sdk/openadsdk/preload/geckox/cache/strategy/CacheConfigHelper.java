/*
 * Package-private class with no state and no members that other classes can reach.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.cache.strategy;

class CacheConfigHelper {
    private static String decode(String str) {
        StringBuilder decodeStr = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 1:
                    decodeStr.append((char) (charArray[i] ^ 0x581be2dc));
                    break;
                case 2:
                    decodeStr.append((char) (charArray[i] ^ 0x1bdd3ba8));
                    break;
                case 3:
                    decodeStr.append((char) (charArray[i] ^ -1));
                    break;
                default:
                    decodeStr.append((char) (charArray[i] ^ 0x33a7d));
                    break;
            }
        }
        return decodeStr.toString();
    }
}
