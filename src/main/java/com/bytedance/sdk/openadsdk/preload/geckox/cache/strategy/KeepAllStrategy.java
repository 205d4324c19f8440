/*
 * Strategy whose execute does nothing, leaving every cached file in place. Its shared instance is
 * CleanStrategy.KEEP_ALL, and init just stores its arguments as the base class does.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.cache.strategy;

class KeepAllStrategy extends CleanStrategy {
    /**
     * Package-private, so code outside the package obtains this strategy only through the shared
     * constant.
     */
    KeepAllStrategy() {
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
                    decodeStr.append((char) (charArray[i] ^ 0x587fd8a1));
                    break;
                case 2:
                    decodeStr.append((char) (charArray[i] ^ 0xb8f4a045));
                    break;
                case 3:
                    decodeStr.append((char) (charArray[i] ^ -1));
                    break;
                default:
                    decodeStr.append((char) (charArray[i] ^ 0x45646));
                    break;
            }
        }
        return decodeStr.toString();
    }
}
