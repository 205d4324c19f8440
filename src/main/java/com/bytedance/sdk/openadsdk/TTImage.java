package com.bytedance.sdk.openadsdk;

/** An ad's image as the SDK hands it to the host: its size and address. */
public class TTImage {

    private final int width;
    private final int height;
    private final String imageUrl;

    public TTImage(int width, int height, String imageUrl) {
        this.width = width;
        this.height = height;
        this.imageUrl = imageUrl;
    }
}
