package com.bytedance.sdk.openadsdk.image.cache;

import com.umeng.download.pro.TaskQueue;

/** The image cache of ConfigManager, over its request queue. */
public class ImageCache {

    private final TaskQueue queue;

    public ImageCache(TaskQueue queue) {
        this.queue = queue;
    }
}
