package com.bytedance.sdk.openadsdk.proxy;

/** The video proxy's settings. */
public final class MediaCacheConfig {

    /** Whether the proxy's helpers log what they check. */
    public static volatile boolean debug;
}
