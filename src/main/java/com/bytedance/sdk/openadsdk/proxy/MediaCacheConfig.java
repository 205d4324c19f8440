package com.bytedance.sdk.openadsdk.proxy;

import android.content.Context;

import com.bytedance.sdk.openadsdk.cache.disk.DiskLruCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The video proxy's settings and caches. */
public final class MediaCacheConfig {

    /** Whether the proxy's helpers log what they check. */
    public static volatile boolean debug;

    private static volatile boolean cacheEnabled;
    private static volatile boolean preloadEnabled;
    private static volatile int cacheMode;
    private static volatile DiskLruCache diskCache;
    /** The length of each fetched video, by its key, as its server gave it. */
    private static final Map<String, Long> memoryCache = new ConcurrentHashMap<>();

    private MediaCacheConfig() {
    }

    public static void init(DiskLruCache cache, Context appContext) {
        diskCache = cache;
    }

    public static void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    /** Whether the proxy serves from the disk cache. */
    public static boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public static void setPreloadEnabled(boolean enabled) {
        preloadEnabled = enabled;
    }

    /** Whether the preloader fetches the start of videos. */
    public static boolean isPreloadEnabled() {
        return preloadEnabled;
    }

    /** @param mode 1 keeps the fetched bytes on disk */
    public static void setCacheMode(int mode) {
        cacheMode = mode;
    }

    public static DiskLruCache getDiskCache() {
        return cacheMode == 1 ? diskCache : null;
    }

    public static Map<String, Long> getMemoryCache() {
        return memoryCache;
    }
}
