package com.umeng.download.pro;

import android.content.Context;

/**
 * The host's dialogs for the app downloader: whether it offers them, and a builder for one.
 */
public abstract class BaseDialogProvider {
    public abstract boolean isSupported();

    public abstract DialogBuilder createDialog(Context context);
}
