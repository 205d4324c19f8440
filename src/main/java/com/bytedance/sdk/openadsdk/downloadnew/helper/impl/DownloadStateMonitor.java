package com.bytedance.sdk.openadsdk.downloadnew.helper.impl;

import android.content.Context;

import com.umeng.download.pro.DialogToastProvider;

/** The SDK's UI for the download layer's messages and dialogs: the layer's own toasts and alert dialogs. */
public class DownloadStateMonitor extends DialogToastProvider {

    public DownloadStateMonitor(Context context) {
    }
}
