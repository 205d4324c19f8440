package com.bytedance.sdk.openadsdk.utils;

/** A pair of the device's facts: the screen's width (first) and height (second) in pixels. */
public class DeviceInfo {

    public final int first;
    public final int second;

    public DeviceInfo(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
