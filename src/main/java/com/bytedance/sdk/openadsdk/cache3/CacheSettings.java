package com.bytedance.sdk.openadsdk.cache3;

/** Where ResourceCache keeps its files: the host sets useInternalDir to keep them in the app's own files. */
public final class CacheSettings {

    public static volatile boolean useInternalDir;

    private CacheSettings() {
    }
}
