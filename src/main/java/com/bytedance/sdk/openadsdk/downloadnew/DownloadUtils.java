package com.bytedance.sdk.openadsdk.downloadnew;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.downloadnew.core.DownloadController;
import com.bytedance.sdk.openadsdk.downloadnew.helper.DownloadDrawCore;

/** The ad SDK's download facts for its requests. */
public final class DownloadUtils {

    private DownloadUtils() {
    }

    /** @return the SDK version that the settings last gave */
    public static String getVersion() {
        return AppContext2.getAdConfigManager().getSdkVersion();
    }

    /** @return the download controller of the ad's app, whose URL the ad's app record gives */
    public static DownloadController createDownloadController(Context context, AdInfo adInfo, String tag) {
        return new DownloadDrawCore(context, adInfo, tag);
    }
}
