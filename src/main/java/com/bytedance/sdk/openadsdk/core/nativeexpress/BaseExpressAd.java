package com.bytedance.sdk.openadsdk.core.nativeexpress;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.multipro.model.VideoModel;

import java.util.concurrent.atomic.AtomicBoolean;

/** The base of the SDK's express ads: whether the ad has shown, and no video unless a video ad gives one. */
public abstract class BaseExpressAd implements TTNativeExpressAd {

    protected final AtomicBoolean hasShown = new AtomicBoolean(false);

    @Override
    public VideoModel getVideoModel() {
        return null;
    }

    @Override
    public void setVideoAdListener(ExpressVideoAdListener listener) {
    }
}
