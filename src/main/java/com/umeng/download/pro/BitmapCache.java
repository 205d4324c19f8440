/*
 * Keeps a process-wide, size-bounded cache of icon bitmaps keyed by download id. loadBitmapAsync
 * fetches an icon URL on the downloader's IO executor, decodes it and stores the result, and
 * getBitmap reads it back. A caller therefore sees null until the background fetch finishes. Every
 * access to the map happens inside a block synchronized on the map itself, because an
 * access-ordered LinkedHashMap changes its internal order even on get.
 */
package com.umeng.download.pro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class BitmapCache {
    /**
     * Serves as the maximum entry count and, halved, as the initial capacity, so the map holds at
     * most 8 entries and starts with capacity 4.
     */
    private static int DEFAULT_CACHE_SIZE = 8;
    /**
     * volatile is needed for the double-checked locking in getInstance, so that no thread sees a
     * partly constructed instance.
     */
    private static volatile BitmapCache instance = null;

    /**
     * Guarded by its own monitor. Because the map is access-ordered, reads reorder entries too and
     * must hold the lock.
     */
    private LruMap<Integer, Bitmap> bitmapCache = null;

    /**
     * Returns at once and loads in the background. A null or empty URL does nothing. Loading the
     * same id twice replaces the earlier bitmap.
     */
    public void loadBitmapAsync(final int downloadId, final String iconUrl) {
        if (TextUtils.isEmpty(iconUrl)) {
            return;
        }

        ExecutorService executor = com.ss.android.socialbase.downloader.downloader.DownloadManager.getIoExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;

                try {
                    // A null response ends the task quietly, so no cache entry is made and
                    // getBitmap keeps returning null for this id.
                    StreamResponse response = com.ss.android.socialbase.downloader.downloader.DownloadManager.requestWithRetry(true, 0, iconUrl, null, 0, false, null);
                    if (response == null) {
                        return;
                    }

                    inputStream = response.getStream();
                    // decodeStream returns null for bytes it cannot decode. LinkedHashMap accepts
                    // that null value, and getBitmap then reports it the same way as a missing
                    // entry.
                    Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                    // The lock is needed because several worker tasks and getBitmap callers can
                    // touch the map at the same time.
                    synchronized (bitmapCache) {
                        bitmapCache.put(downloadId, bmp);
                    }
                } catch (Exception e) {
                    // Any failure, whether in the request or in decoding, is printed and
                    // swallowed. There is no retry beyond the one inside the request call.
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including the early return after a null response, when
                    // inputStream is still null.
                    DownloadUtils2.closeQuietly(inputStream);
                }
            }

            // Builds a string of the same length, choosing a rule by index modulo 4. Indexes 0 to
            // 2 are XORed with a fixed int and cast to char, which keeps only the low 16 bits.
            // Index 3 takes the bitwise complement. An empty input gives an empty string.
            private static String decodeUrl(String x) {
                StringBuilder builder = new StringBuilder();
                char[] chars = x.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            builder.append((char) (chars[i] ^ 0x20b42));
                            break;
                        case 1:
                            builder.append((char) (chars[i] ^ 0x568430a7));
                            break;
                        case 2:
                            builder.append((char) (chars[i] ^ 0xded21a39));
                            break;
                        default:
                            builder.append((char) ~chars[i]);
                            break;
                    }
                }
                return builder.toString();
            }
        });
    }

    /**
     * Returns null if the bitmap was never loaded, was evicted, or failed to decode. The get
     * counts as an access, so the entry becomes the most recently used one.
     */
    public Bitmap getBitmap(int downloadId) {
        synchronized (bitmapCache) {
            return bitmapCache.get(downloadId);
        }
    }

    /**
     * Double-checked locking: the unsynchronized check makes later calls cheap, and the second
     * check inside the lock stops two threads from both creating an instance.
     */
    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }
        return instance;
    }

    private BitmapCache() {
        bitmapCache = new LruMap<>(DEFAULT_CACHE_SIZE, DEFAULT_CACHE_SIZE / 2);
    }

    /**
     * When an insertion pushes the size past maxSize, the map evicts the entry accessed least
     * recently. For example, with a limit of 8, the ninth distinct put removes the entry that has
     * gone longest without a get or put.
     */
    private static class LruMap<K, T> extends LinkedHashMap<K, T>{

        final int maxSize;

        public LruMap(int maxSize, int initialCapacity) {
            // The third argument, true, selects access order rather than insertion order, and that
            // is what makes the eviction least-recently-used.
            super(initialCapacity, 0.75f, true);
            this.maxSize = maxSize;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, T> eldest) {
            // put calls this after inserting. Returning true removes the eldest entry, so the size
            // never stays above maxSize after a put.
            return size() > maxSize;
        }

        /**
         * Uses the same four-position scheme as decodeUrl with a different set of constants.
         */
        private static String decodeLru(String x) {
            StringBuilder builder = new StringBuilder();
            char[] chars = x.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i] ^ 0x31333));
                        break;
                    case 1:
                        builder.append((char) (chars[i] ^ 0x580dcaa3));
                        break;
                    case 2:
                        builder.append((char) (chars[i] ^ 0xe75c6a66));
                        break;
                    default:
                        builder.append((char) ~chars[i]);
                        break;
                }
            }
            return builder.toString();
        }
    }

    // XOR-decodes an obfuscated string
    private static String decodeCacheString(String x) {
        StringBuilder builder = new StringBuilder();
        char[] chars = x.toCharArray();
        // Each output char depends only on its input char and its position, so the result is
        // exactly as long as the input.
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x58345));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x5a1725c1));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xd232db64));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
