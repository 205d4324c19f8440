package com.bytedance.sdk.openadsdk.core.nativeexpress;

import android.content.Context;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.core.data.AdInfo;

/** The click handler of an express ad's view, with the view and its dislike button. */
public class ExpressClickListener extends NativeExpressView2 {

    protected NativeExpressView expressView;
    protected ImageView dislikeView;

    public ExpressClickListener(Context context, AdInfo adModel, String codeId, int clickType) {
        super(context, adModel, codeId, clickType);
    }

    public void setExpressView(NativeExpressView expressView) {
        this.expressView = expressView;
    }

    public void setDislikeView(ImageView dislikeView) {
        this.dislikeView = dislikeView;
    }
}
