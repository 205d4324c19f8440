package com.bytedance.sdk.openadsdk.core.video.nativevideo;

/** The control view of a native ad's video, which its listener hears from. */
public interface NativeVideoController {

    /** The groups of controls that a control view shows. */
    enum ControlFlag {
        BASE, EXTRA
    }
}
