package com.umeng.download.pro;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

/** The host's UI for the download layer: short messages about an ad's download, and dialogs. */
public interface UiProvider {

    /** Shows a short message for the action on the ad's download. */
    void showToast(int action, Context context, DownloadError error, String message, Drawable icon, int duration);

    /** @return the dialog that the config describes, shown */
    Dialog createDialog(DialogConfig config);
}
