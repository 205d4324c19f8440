package com.bytedance.sdk.openadsdk;

/** A native ad shown in a full-screen feed of videos. */
public interface TTDrawFeedAd extends TTNativeAd {

    /** Hears the clicks on the ad's video. */
    interface DrawVideoListener {
        void onClick();
    }
}
