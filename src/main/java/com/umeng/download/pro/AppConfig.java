package com.umeng.download.pro;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;

/** Opening an ad's app instead of downloading it: by its deep link, or when it is installed already. */
public interface AppConfig {

    /** @return the dialog that offers to open the ad's app, or null when the app is opened without one */
    Dialog showDeepLinkDialog(Context context, String dontShowAgain, boolean hasShow, DownloadError model,
                              ActionCallback actionCallback, DownloadCallback configCallback, DownloadParams reportParams,
                              int depthVersion);

    /** @return true when the installed app of the ad with this id was opened */
    boolean showExisting(Context context, long id, String dontShowAgain, DownloadParams reportParams, int depthVersion);

    /** @return true when the deep link opened the ad's app */
    boolean handleUri(Context context, Uri deepLinkUri, DownloadError model, ActionCallback actionCallback,
                      DownloadCallback configCallback);
}
