package com.bytedance.sdk.openadsdk.core.widget.webview;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.bytedance.sdk.openadsdk.core.AppContext2;

/** Keeps a WebView made ahead of time, so that an ad's page does not wait for one. */
public final class WebViewPool {

    private static final WebViewPool INSTANCE = new WebViewPool();

    private WebView prepared;

    private WebViewPool() {
    }

    public static WebViewPool getInstance() {
        return INSTANCE;
    }

    /** Makes the WebView on the main thread, unless one is ready. */
    public void prepare() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (prepared == null && AppContext2.getContext() != null) {
                prepared = new WebView(AppContext2.getContext());
            }
        });
    }
}
