/*
 * Keeps one static, thread-safe map from cache key to CacheEntry; FileCacheStream registers itself
 * when its download starts and removes itself when that download ends.
 */
package com.bytedance.sdk.openadsdk.core.video.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 记录当前正在下载的任务
 */
public class VideoCacheRegistry {

    // 记录当前正在下载的视频 cacheKey -> CacheEntry
    private static final ConcurrentHashMap<String, CacheEntry> entries = new ConcurrentHashMap<>();

    public static void removeEntry(String cacheKey) {
        entries.remove(cacheKey);
    }

    public static CacheEntry getEntry(String mCacheKey) {
        return entries.get(mCacheKey);
    }

    public static void putEntry(String cacheKey, CacheEntry cacheEntry) {
        // A second put under the same key replaces the earlier entry.
        entries.put(cacheKey, cacheEntry);
    }
}
