package com.bytedance.sdk.openadsdk.core.nativeexpress;

import com.bytedance.sdk.openadsdk.core.data.DisplayConfig2;

/** Takes the clicks on an express ad's view, with where and when the touch went down and up. */
public interface ExpressHandler {

    /** @param type the kind of click: 1 from the ad's click handler, 2 from the ClickHandler of its views */
    void handleEvent(int type, DisplayConfig2 touch);
}
