package com.bytedance.sdk.openadsdk.core.nativeexpress;

import android.view.View;

/** Hears whether an express ad's view rendered. */
public interface RenderListener {

    void onRenderSuccess(View view);

    void onRenderFail();
}
