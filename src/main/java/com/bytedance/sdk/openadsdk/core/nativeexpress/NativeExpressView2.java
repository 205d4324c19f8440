package com.bytedance.sdk.openadsdk.core.nativeexpress;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.click.ClickHandler;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;

/** The click handler of an express ad's view: its clicks never take the video's own click path. */
public class NativeExpressView2 extends ClickHandler {

    public NativeExpressView2(Context context, AdInfo adModel, String codeId, int clickType) {
        super(context, adModel, codeId, clickType);
    }
}
