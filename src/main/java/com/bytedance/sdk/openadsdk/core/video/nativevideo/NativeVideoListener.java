package com.bytedance.sdk.openadsdk.core.video.nativevideo;

/** The player of a native ad's video, as the ad's views drive it. */
public interface NativeVideoListener {
}
