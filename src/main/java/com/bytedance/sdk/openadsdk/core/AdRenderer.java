package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.core.data.DeepLink;
import com.bytedance.sdk.openadsdk.downloadnew.core.DownloadController;
import com.bytedance.sdk.openadsdk.utils.SdkUtils;

import java.util.Map;

/** Acts on a click on an ad: opens its app, starts its app's download or opens its landing page. */
public final class AdRenderer {

    private static volatile boolean prepared;

    private AdRenderer() {
    }

    /** Marks that a click of an ad whose landing page may show is on its way. */
    public static void setPrepared(boolean prepared) {
        AdRenderer.prepared = prepared;
    }

    /**
     * Opens the ad's app through its deep link when an installed app takes it; else starts the download of a
     * download ad (source type 4) through its controller, or opens the landing page (the deep link's fallback URL
     * for fallback type 1) of any other ad.
     *
     * @return whether the click opened or started something
     */
    public static boolean renderAd(Context context, AdInfo ad, int adType, TTNativeAd nativeAd,
                                   TTNativeExpressAd expressAd, String tag, DownloadController downloadController,
                                   boolean dynamic, Map<String, Object> extras, boolean downloadReady) {
        if (context == null || ad == null) {
            return false;
        }
        DeepLink deepLink = ad.getDeepLink();
        if (deepLink != null && open(context, deepLink.getOpenUrl())) {
            return true;
        }
        if (ad.getSourceType() == 4) {
            if (downloadController == null) {
                return false;
            }
            downloadController.download();
            return true;
        }
        boolean fallback = deepLink != null && deepLink.getFallbackType() == 1;
        return open(context, fallback ? deepLink.getFallbackUrl() : ad.getLandingUrl());
    }

    private static boolean open(Context context, String url) {
        return !TextUtils.isEmpty(url) && SdkUtils.startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
