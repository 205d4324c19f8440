package com.bytedance.sdk.openadsdk.downloadnew.helper.impl;

import android.content.Context;

import com.bytedance.sdk.openadsdk.utils.LogUtils;
import com.umeng.download.pro.ActionCallback;
import com.umeng.download.pro.AppOpenHandler;
import com.umeng.download.pro.DownloadCallback;
import com.umeng.download.pro.DownloadError;

/** The SDK's hook for an ad's app that the layer opened (after install, or instead of a download): it notes it. */
public class DownloadTracker implements AppOpenHandler {

    /** Made with the app's context, as AdDownloadManager makes it; the note needs none. */
    public DownloadTracker(Context context) {
    }

    @Override
    public void onAppOpened(Context context, DownloadError model, DownloadCallback state, ActionCallback config,
                            String extra) {
        if (model != null) {
            LogUtils.debug("DownloadTracker", "opened " + model.getPackageName());
        }
    }
}
