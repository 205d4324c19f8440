/*
 * Keeps decoded bitmaps in an in-memory LRU cache keyed by string and limited by total bytes
 * rather than by entry count, and serves them to the image loader; any lookup or insertion that
 * throws is reported instead of propagated.
 */
package com.umeng.download.pro;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

public class BitmapMemoryCache implements ImageLoader.ImageCache {
    protected LruCache<String, Bitmap> cache;

    public BitmapMemoryCache() {
        // Example: a 256 MB heap gives a 16 MB limit, which holds about four 1000x1000 ARGB_8888
        // bitmaps of 4,000,000 bytes each.
        int maxSize = Long.valueOf(Runtime.getRuntime().maxMemory()).intValue();
        // Uses a sixteenth of the maximum heap, measured in bytes
        cache = new LruCache<String, Bitmap>(maxSize / 16) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmapSize(key, bitmap);
            }

            protected int bitmapSize(String key, Bitmap bitmap) {
                // Each entry's weight is the size of its pixel buffer in bytes, so it matches the
                // byte-based limit; the key plays no part.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String key) {
        Bitmap result = null;
        try {
            result = cache.get(key);
        } catch (Throwable e) {
            String tagName = "".intern();
            ErrorReporter.report(e, tagName);
        }
        return result;
    }

    @Override
    public String getScaledUrl(String url, int width, int height, ImageView.ScaleType scaleType) {
        // Returns null, so this cache supplies no rewritten URL for scaled requests.
        return null;
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        // Empty keys and null bitmaps are dropped silently, because LruCache.put throws on a null
        // key or value.
        if (!TextUtils.isEmpty(key) && bitmap != null) {
            try {
                cache.put(key, bitmap);
            } catch (Throwable e) {
                String tagName = "".intern();
                ErrorReporter.report(e, tagName);
            }
        }
    }
}
