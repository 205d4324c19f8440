package com.umeng.download.pro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/** Whether a deep link of an ad can be opened on this device. */
public final class LinkUtils {

    private LinkUtils() {
    }

    public static boolean canOpen(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        return PackageUtils.canResolveIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
