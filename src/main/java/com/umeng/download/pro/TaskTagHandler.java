package com.umeng.download.pro;

import android.text.TextUtils;

/** Follows a finished download that belongs to no ad session: its task tag is the link that opens its app. */
public final class TaskTagHandler {

    private TaskTagHandler() {
    }

    public static void handle(String taskTag) {
        if (!TextUtils.isEmpty(taskTag)) {
            AppLinkOpener.openScheme(taskTag);
        }
    }
}
