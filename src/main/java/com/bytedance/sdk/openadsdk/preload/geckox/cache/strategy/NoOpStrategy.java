/*
 * Strategy whose execute does nothing. Its shared instance is CleanStrategy.NO_OP, which
 * CacheConfig.Builder uses when no strategy, or a null one, is given, so a default config leaves
 * all files in place.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.cache.strategy;

class NoOpStrategy extends CleanStrategy {
    /**
     * Package-private, so code outside the package reaches this strategy only through the NO_OP
     * constant.
     */
    NoOpStrategy() {
    }

    @Override
    public void execute() {
    }

    private static String decode(String str) {
        StringBuilder decodeStr = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 1:
                    decodeStr.append((char) (charArray[i] ^ 0x587e2137));
                    break;
                case 2:
                    decodeStr.append((char) (charArray[i] ^ 0xb730b4c1));
                    break;
                case 3:
                    decodeStr.append((char) (charArray[i] ^ -1));
                    break;
                default:
                    decodeStr.append((char) (charArray[i] ^ 0x44957));
                    break;
            }
        }
        return decodeStr.toString();
    }
}
