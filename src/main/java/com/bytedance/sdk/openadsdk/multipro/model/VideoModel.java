package com.bytedance.sdk.openadsdk.multipro.model;

/** The state of an express ad's video: how far it played and its length, in milliseconds. */
public class VideoModel {
    public long position;
    public long duration;
}
