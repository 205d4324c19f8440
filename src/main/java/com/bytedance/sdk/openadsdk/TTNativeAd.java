package com.bytedance.sdk.openadsdk;

/** A native ad that the host lays out itself. */
public interface TTNativeAd {
}
