/*
 * Holds one ad slot's settings as public fields. They start at zero, or at null for slotId and
 * excludedPackages, until a fluent setter or a direct write changes them. Each setter stores its
 * argument and returns the same object, so calls chain from create().
 */
package com.bytedance.sdk.openadsdk.core.config;

import org.json.JSONArray;

/**
 * The settings of one ad slot (code id) that AdConfigManager keeps: its fields are read directly, and set through
 * the fluent setters. switchFlag is the slot's load strategy switch.
 */
public class ConfigBuilder {

    public String slotId;
    public int adType;
    public int priority;
    public int maxRetry;
    public int enableCache;
    public int loadStrategy;
    public int pageSize;
    public int offset;
    public int displayType;
    public int animType;
    /**
     * timeoutSec and timeoutMs are separate fields, and nothing here converts one into the other.
     */
    public int timeoutSec;
    public int minLength;
    public int minSize;
    public int tier;
    public int maxSize;
    public int orientation;
    public int flags;
    public int timeoutMs;
    public int retryInterval;
    public int limit;
    public int quality;
    public int maxItems;
    public int level;
    public int skipCount;
    public int threshold;
    /**
     * Has no setter of its own and is written only by setLoadStrategy, so it equals loadStrategy
     * unless a caller assigns either field directly.
     */
    public int switchFlag;
    public JSONArray excludedPackages;

    /**
     * Each call returns a new builder, so slots never share one.
     */
    public static ConfigBuilder create() {
        return new ConfigBuilder();
    }

    /**
     * No setter checks its value, so negative, zero or null arguments are stored as given.
     */
    public ConfigBuilder setSlotId(String slotId) {
        this.slotId = slotId;
        return this;
    }

    public ConfigBuilder setAdType(int adType) {
        this.adType = adType;
        return this;
    }

    public ConfigBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public ConfigBuilder setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
        return this;
    }

    public ConfigBuilder setEnableCache(int enableCache) {
        this.enableCache = enableCache;
        return this;
    }

    public ConfigBuilder setLoadStrategy(int loadStrategy) {
        this.loadStrategy = loadStrategy;
        // Keeps switchFlag in step with loadStrategy: setLoadStrategy(2) leaves both at 2, and a
        // later setLoadStrategy(0) puts both back to 0.
        this.switchFlag = loadStrategy;
        return this;
    }

    public ConfigBuilder setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public ConfigBuilder setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public ConfigBuilder setDisplayType(int displayType) {
        this.displayType = displayType;
        return this;
    }

    public ConfigBuilder setAnimType(int animType) {
        this.animType = animType;
        return this;
    }

    public ConfigBuilder setTimeoutSec(int timeoutSec) {
        this.timeoutSec = timeoutSec;
        return this;
    }

    public ConfigBuilder setMinLength(int minLength) {
        this.minLength = minLength;
        return this;
    }

    public ConfigBuilder setMinSize(int minSize) {
        this.minSize = minSize;
        return this;
    }

    public ConfigBuilder setTier(int tier) {
        this.tier = tier;
        return this;
    }

    public ConfigBuilder setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public ConfigBuilder setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public ConfigBuilder setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public ConfigBuilder setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    public ConfigBuilder setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
        return this;
    }

    public ConfigBuilder setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public ConfigBuilder setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public ConfigBuilder setMaxItems(int maxItems) {
        this.maxItems = maxItems;
        return this;
    }

    public ConfigBuilder setLevel(int level) {
        this.level = level;
        return this;
    }

    public ConfigBuilder setSkipCount(int skipCount) {
        this.skipCount = skipCount;
        return this;
    }

    public ConfigBuilder setThreshold(int threshold) {
        this.threshold = threshold;
        return this;
    }

    public ConfigBuilder setExcludedPackages(JSONArray excludedPackages) {
        // Stores the caller's array itself, so later changes made through the caller's reference
        // show in this slot's settings.
        this.excludedPackages = excludedPackages;
        return this;
    }
}
