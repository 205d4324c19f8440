package com.bytedance.sdk.openadsdk.core.nativeexpress;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.data.AdInfo;

/** The click handler of an express ad's creative button (the call to action). */
public class ExpressClickCreativeListener extends ExpressClickListener {

    public ExpressClickCreativeListener(Context context, AdInfo adModel, String codeId, int clickType) {
        super(context, adModel, codeId, clickType);
    }
}
