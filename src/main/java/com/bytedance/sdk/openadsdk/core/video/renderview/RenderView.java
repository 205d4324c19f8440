package com.bytedance.sdk.openadsdk.core.video.renderview;

/** The view that a video's frames are drawn on: a TextureView or a SurfaceView that implements it. */
public interface RenderView {
}
