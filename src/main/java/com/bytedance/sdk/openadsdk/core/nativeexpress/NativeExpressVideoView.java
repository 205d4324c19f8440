/*
 * An express ad view for video ads. It owns one VideoModel for its whole life and keeps the video
 * listener that the base view's setVideoAdListener ignores.
 */
package com.bytedance.sdk.openadsdk.core.nativeexpress;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.multipro.model.VideoModel;

/** The view of an express video ad, which keeps its video's listener and state. */
public class NativeExpressVideoView extends NativeExpressView {

    /**
     * Final and created with the view, so getVideoModel returns the same object on every call.
     */
    private final VideoModel videoModel = new VideoModel();
    private TTNativeExpressAd.ExpressVideoAdListener videoAdListener;

    public NativeExpressVideoView(Context context, AdInfo adInfo, AdSlot adSlot, String tag) {
        super(context, adInfo, adSlot, tag);
    }

    public VideoModel getVideoModel() {
        return videoModel;
    }

    @Override
    public void setVideoAdListener(TTNativeExpressAd.ExpressVideoAdListener listener) {
        this.videoAdListener = listener;
    }
}
