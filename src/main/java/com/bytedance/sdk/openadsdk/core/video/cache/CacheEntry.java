package com.bytedance.sdk.openadsdk.core.video.cache;

/** A video whose bytes are being written to its cache file, as VideoCacheRegistry records it. */
public interface CacheEntry {
}
