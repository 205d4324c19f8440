package com.umeng.download.pro;

import android.content.Context;

/** The host's handling of an ad's app once it may be opened: after install, or instead of a download. */
public interface AppOpenHandler {

    void onAppOpened(Context context, DownloadError model, DownloadCallback state, ActionCallback config, String extra);
}
