/*
 * Records whether any non-empty list has been passed to markNonEmpty. The flag only ever goes from
 * false to true, so isNonEmpty reports whether at least one non-empty list arrived over the
 * object's lifetime.
 */
package com.umeng.download.pro;

import java.util.List;

public abstract class NonEmptyTracker implements ListResultCallback {
    /**
     * Never reset once set; a new instance is needed to track again.
     */
    private boolean nonEmpty = false;

    @Override
    public void markNonEmpty(List<String> list) {
        // Null and empty lists leave the flag unchanged: calls with [] then ["a"] then [] leave it
        // true.
        if (list != null && !list.isEmpty()) {
            this.nonEmpty = true;
        }
    }

    @Override
    public boolean isNonEmpty() {
        return this.nonEmpty;
    }

    // Reverses the per-position XOR applied to obfuscated strings.
    private static String decode(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] toCharArray = str.toCharArray();
        for (int i = 0; i < toCharArray.length; i++) {
            switch (i % 4) {
                case 0:
                    stringBuilder.append((char) (toCharArray[i] ^ 299039));
                    break;
                case 1:
                    stringBuilder.append((char) (toCharArray[i] ^ 1485844100));
                    break;
                case 2:
                    stringBuilder.append((char) (toCharArray[i] ^ -278539623));
                    break;
                default:
                    stringBuilder.append((char) (toCharArray[i] ^ -1));
                    break;
            }
        }
        return stringBuilder.toString();
    }
}
