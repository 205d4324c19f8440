package com.bytedance.sdk.openadsdk;

/** An express ad: the SDK renders it into a view of the size that the host asked for. */
public interface TTNativeExpressAd {
}
