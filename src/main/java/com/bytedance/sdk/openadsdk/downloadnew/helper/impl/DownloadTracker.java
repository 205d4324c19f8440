package com.bytedance.sdk.openadsdk.downloadnew.helper.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.utils.LogUtils;
import com.umeng.download.pro.ActionCallback;
import com.umeng.download.pro.AppOpenHandler;
import com.umeng.download.pro.DownloadCallback;
import com.umeng.download.pro.DownloadError;

import java.lang.ref.WeakReference;

/** The SDK's handling of an ad's app once it may be opened: it launches the app. */
public class DownloadTracker implements AppOpenHandler {

    private final WeakReference<Context> context;

    public DownloadTracker(Context context) {
        this.context = new WeakReference<>(context);
    }

    @Override
    public void onAppOpened(Context context, DownloadError model, DownloadCallback state, ActionCallback config,
                            String extra) {
        Context ctx = context != null ? context : this.context.get();
        if (ctx == null || model == null || TextUtils.isEmpty(model.getPackageName())) {
            return;
        }
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(model.getPackageName());
        if (launch == null) {
            LogUtils.warn("DownloadTracker", "no launcher activity in " + model.getPackageName());
            return;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(launch);
    }
}
