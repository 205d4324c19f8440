/*
 * Cached entry contract: each item exposes a string key, used to skip duplicates when merging.
 */
package com.bytedance.sdk.openadsdk.cache2;

public interface CacheItem<T> {
    String getKey();
}
