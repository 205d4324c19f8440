package com.bytedance.sdk.openadsdk.core.widget.webview;

import android.content.Context;
import android.webkit.WebView;

/** The WebView that the SDK shows its ads' pages in. */
public class SSWebView extends WebView {

    public SSWebView(Context context) {
        super(context);
    }
}
