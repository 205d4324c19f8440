package com.bytedance.sdk.openadsdk.downloadnew.core;

/** The download controller of a native ad, which takes a listener of the ad's own. */
public interface NativeDownloadAdapter extends DownloadController {

    /** Hears the native ad's download. */
    interface Listener {
    }

    void setListener(Listener listener);
}
