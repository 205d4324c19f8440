package com.bytedance.sdk.openadsdk.image;

import com.umeng.download.pro.BitmapMemoryCache;
import com.umeng.download.pro.ImageLoader;

/** The memory cache that the image loader shares. */
public final class LoaderCacheProvider {

    private static final ImageLoader.ImageCache CACHE = new BitmapMemoryCache();

    private LoaderCacheProvider() {
    }

    public static ImageLoader.ImageCache get() {
        return CACHE;
    }
}
