/*
 * Starts the launcher activity of a package once it is installed, using the downloader's
 * application context. It is a singleton with no state of its own.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.Context;
import android.content.Intent;

import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.umeng.download.pro.DownloadInfo;

/**
 * Opens an app once the package that a download brought in has been installed.
 */
public final class AppInstallHandler {
    private static final AppInstallHandler INSTANCE = new AppInstallHandler();

    private AppInstallHandler() {
    }

    public static AppInstallHandler getInstance() {
        return INSTANCE;
    }

    public void onAppInstalled(DownloadInfo info, String packageName) {
        Context context = DownloadManager.getAppContext();
        // Returns without doing anything when the downloader has no application context yet or no
        // download record is given. The record is only checked for null, never read.
        if (context == null || info == null) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null for a package with no launcher activity, so
        // nothing is started then.
        if (launch != null) {
            // The new-task flag is required because the start comes from an application context,
            // not from an activity.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}
