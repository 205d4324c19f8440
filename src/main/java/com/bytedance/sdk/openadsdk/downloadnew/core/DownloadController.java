package com.bytedance.sdk.openadsdk.downloadnew.core;

import com.bytedance.sdk.openadsdk.core.data.AdInfo;

/** The download of one ad's app, as the ad's views drive it. */
public interface DownloadController {

    /** Hears the download events of an ad; false when it does not take the event. */
    interface Listener {
        boolean onEvent(int adId, AdInfo info, String tag, String label, Object extra);
    }
}
