package com.bytedance.sdk.openadsdk.utils;

import android.webkit.WebView;

/** The SDK's helpers for its views. */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Loads the url, a page's or a {@code javascript:} one, into the WebView. */
    public static void loadUrl(WebView view, String url) {
        view.loadUrl(url);
    }
}
