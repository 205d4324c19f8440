package com.bytedance.sdk.openadsdk.core.video.nativevideo;

import android.content.Context;
import android.widget.FrameLayout;

/** The view that holds a native ad's video; a click on it goes to the video. */
public class NativeVideoTsView extends FrameLayout {

    public NativeVideoTsView(Context context) {
        super(context);
    }
}
