package com.bytedance.sdk.openadsdk.core.nativeexpress;

/** One of the backup layout's sizes: its style type, its width to height ratio and its size in dp. */
public class ExpressSize {
    public final int type;
    public final float ratio;
    public final int width;
    public final int height;

    public ExpressSize(int type, float ratio, int width, int height) {
        this.type = type;
        this.ratio = ratio;
        this.width = width;
        this.height = height;
    }
}
