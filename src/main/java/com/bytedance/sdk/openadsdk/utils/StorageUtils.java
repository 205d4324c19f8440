package com.bytedance.sdk.openadsdk.utils;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.downloadnew.helper.AdDownloadManager;

import java.io.File;

/** The ad downloads' storage. */
public final class StorageUtils {

    private StorageUtils() {
    }

    /** Makes sure that the download directory that the SDK now uses exists. */
    public static void refresh() {
        String path = AdDownloadManager.downloadPath;
        if (!TextUtils.isEmpty(path)) {
            new File(path).mkdirs();
        }
    }
}
