package com.bytedance.sdk.openadsdk.downloadnew.helper;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.downloadnew.helper.model.RequestBuilders;
import com.umeng.download.pro.MutableDownloadError;

/** The download controller of an ad whose app's download URL comes with the ad's app record. */
public class DownloadDrawCore extends AppDownloadHandler {

    private boolean nativeMode;
    private boolean downloadReady;

    public DownloadDrawCore(Context context, AdInfo adInfo, String tag) {
        super(context, adInfo == null || adInfo.getMeta() == null ? null : adInfo.getMeta().getEventId(), adInfo, tag);
    }

    /** The model of the ad's own app record: its download URL, title and package. */
    @Override
    protected MutableDownloadError.Builder buildModel(String url, String tag, AdInfo adInfo) {
        return RequestBuilders.buildModel(tag, adInfo, null);
    }

    /** Marks that the ad's view was clicked and its download may go. */
    public void setDownloadReady(boolean downloadReady) {
        this.downloadReady = downloadReady;
    }

    /** Marks the controller of a native ad. */
    public void setNativeMode(boolean nativeMode) {
        this.nativeMode = nativeMode;
    }
}
