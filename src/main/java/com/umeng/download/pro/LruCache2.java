/*
 * Bounded map that keeps entries in access order and drops the least recently used one when an
 * insertion pushes the size above maxSize. Reads move an entry to the young end, and LinkedHashMap
 * checks removeEldestEntry after each put.
 */
package com.umeng.download.pro;

import java.util.LinkedHashMap;
import java.util.Map;

// Access-ordered map that evicts the least recently used entry once maxSize is exceeded.
public class LruCache2<K, T> extends LinkedHashMap<K, T> {
    private int maxSize;

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, T> eldest) {
        // With maxSize 4, a fifth put makes size() 5, so the eldest entry is removed and four
        // remain.
        return size() > this.maxSize;
    }

    public LruCache2(int initialCapacity, int maxSize) {
        // Passing true as the third argument orders entries by access, so a get refreshes an entry
        // as well as a put.
        super(initialCapacity, 0.75F, true);
        this.setMaxSize(maxSize);
    }

    /**
     * Lowering the limit evicts nothing at once; eviction is checked only after later insertions
     * and removes at most one entry each time.
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public LruCache2() {
        // The default sets both the initial capacity and the limit to 4.
        this(4, 4);
    }

    // Reverses the per-position XOR obfuscation of embedded strings.
    private static String decode(String s) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] cArr = s.toCharArray();
        for (int i = 0; i < cArr.length; i++) {
            switch (i % 4) {
                case 0:
                    stringBuilder.append((char) (cArr[i] ^ 0x5ec46));
                    break;
                case 1:
                    stringBuilder.append((char) (cArr[i] ^ 0x5a367f5e));
                    break;
                case 2:
                    stringBuilder.append((char) (cArr[i] ^ 0x3d7925c3));
                    break;
                default:
                    stringBuilder.append((char) (cArr[i] ^ 65535));
                    break;
            }
        }
        return stringBuilder.toString();
    }
}
