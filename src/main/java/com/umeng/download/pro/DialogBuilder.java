/*
 * Declares a chainable builder: each setter returns a DialogBuilder for further calls, and create
 * turns the settings into a DialogHandle.
 */
package com.umeng.download.pro;

import android.content.DialogInterface;

/**
 * Builds one of the app downloader's dialogs.
 */
public interface DialogBuilder {
    DialogBuilder setTitle(int resid);

    DialogBuilder setMessage(String message);

    DialogBuilder setPositiveButton(int resid, DialogInterface.OnClickListener listener);

    DialogBuilder setNegativeButton(int resid, DialogInterface.OnClickListener listener);

    DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener);

    DialogBuilder setCancelable(boolean cancelable);

    /**
     * Turns the settings given so far into a dialog that the caller can show.
     */
    DialogHandle create();
}
