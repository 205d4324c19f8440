package com.bytedance.sdk.openadsdk;

/** The host's listener of an ad's app download; the SDK's download controllers take it. */
public interface TTAppDownloadListener {
}
