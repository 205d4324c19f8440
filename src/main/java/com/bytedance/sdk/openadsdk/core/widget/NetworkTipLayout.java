package com.bytedance.sdk.openadsdk.core.widget;

import android.content.Context;
import android.widget.FrameLayout;

/** The tip over a video that asks whether to play on a mobile network. */
public class NetworkTipLayout extends FrameLayout {

    /** What the user chose in the tip. */
    public enum Action {
        PAUSE, CONTINUE, CLOSE
    }

    public NetworkTipLayout(Context context) {
        super(context);
    }
}
