package com.bytedance.sdk.openadsdk;

import com.umeng.download.pro.Payload;

/** The host's logger of the ad downloads' events, and whether it filters the SDK's own log events out. */
public interface TTDownloadEventLogger {

    void onEvent(Payload payload);

    void onV3Event(Payload payload);

    boolean shouldFilterOpenSdkLog();
}
