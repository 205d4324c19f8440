/*
 * Holds immutable settings for cache cleaning, built through the nested Builder: the number of
 * entries to keep per folder, the CleanStrategy to apply and a CleanListener to tell about
 * deletions. The Builder defaults the strategy to NO_OP and also turns a null strategy into NO_OP,
 * so getStrategy never returns null. maxCount defaults to 0. Strategies in this package read these
 * values when they execute.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.cache.strategy;

public class CacheConfig {
    /**
     * Package-private so that strategies in this package can read it directly; KeepRecentStrategy
     * skips notification when it is null.
     */
    final CleanListener listener;
    /**
     * Number of entries KeepRecentStrategy leaves in each folder. It deletes the first size minus
     * maxCount entries in listing order, so the default 0 makes every listed entry a deletion
     * candidate.
     */
    final int maxCount;
    private final CleanStrategy strategy;

    /**
     * Copies the builder's values, so later calls on the Builder do not change a config that has
     * already been built.
     */
    private CacheConfig(Builder builder) {
        this.maxCount = builder.maxCount;
        this.strategy = builder.strategy;
        this.listener = builder.listener;
    }

    public CleanListener getListener() {
        return this.listener;
    }

    public int getMaxCount() {
        return this.maxCount;
    }

    public CleanStrategy getStrategy() {
        return this.strategy;
    }

    private static String decode(String str) {
        StringBuilder decodeStr = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 1:
                    decodeStr.append((char) (charArray[i] ^ 0x582a6ea5));
                    break;
                case 2:
                    decodeStr.append((char) (charArray[i] ^ 0x4f567c0f));
                    break;
                case 3:
                    decodeStr.append((char) (charArray[i] ^ -1));
                    break;
                default:
                    decodeStr.append((char) (charArray[i] ^ 0x36573));
                    break;
            }
        }
        return decodeStr.toString();
    }

    public static final class Builder {
        private CleanListener listener;
        private int maxCount;
        /**
         * With the NO_OP default, a config built without setStrategy does no cleaning when its
         * strategy is executed.
         */
        private CleanStrategy strategy = CleanStrategy.NO_OP;

        public Builder setStrategy(CleanStrategy strategy) {
            // A null strategy is treated as NO_OP rather than stored, so code that reads the
            // strategy never has to check for null.
            if (strategy == null) {
                strategy = CleanStrategy.NO_OP;
            }
            this.strategy = strategy;
            return this;
        }

        public Builder setMaxCount(int maxCount) {
            // Stored as given. KeepRecentStrategy needs it to be zero or more, because a negative
            // value would push its subList end past the list size.
            this.maxCount = maxCount;
            return this;
        }

        public CacheConfig build() {
            // Each call makes a new config from the builder's current values, so one builder can
            // produce several configs.
            return new CacheConfig(this);
        }

        private static String decode(String str) {
            StringBuilder decodeStr = new StringBuilder();
            char[] charArray = str.toCharArray();
            for (int i = 0; i < charArray.length; i++) {
                switch (i % 4) {
                    case 1:
                        decodeStr.append((char) (charArray[i] ^ 0x584691a5));
                        break;
                    case 2:
                        decodeStr.append((char) (charArray[i] ^ 0xdfe3a5e));
                        break;
                    case 3:
                        decodeStr.append((char) (charArray[i] ^ -1));
                        break;
                    default:
                        decodeStr.append((char) (charArray[i] ^ 0x3b226));
                        break;
                }
            }
            return decodeStr.toString();
        }
    }
}
