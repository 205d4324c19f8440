package com.bytedance.sdk.openadsdk.core.dynamic.interfaces;

import com.bytedance.sdk.openadsdk.core.dynamic.info.StyleNode;

/** Hears the layout tree that the template loader rendered; null when there was none. */
public interface RenderCallback {

    void onRenderSuccess(StyleNode tree);
}
