package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.adhost.R;

/** Asks the user to confirm an ad's app download, through the SDK's confirmation dialog. */
public final class DownloadDialogHelper {

    private DownloadDialogHelper() {
    }

    /** What the user did with the dialog. */
    public interface DialogCallback extends DialogUtils.Callback {
    }

    public static void showDownloadDialog(String adId, String appName, DialogCallback callback, String title,
                                          String iconUrl, boolean isSourceType4) {
        Context context = AppContext2.getContext();
        String message = TextUtils.isEmpty(appName) ? context.getString(R.string.tt_confirm_download)
                : context.getString(R.string.tt_confirm_download_have_app_name, appName);
        DialogUtils.showDialog(adId, message, title, context.getString(R.string.tt_label_ok),
                context.getString(R.string.tt_label_cancel), callback);
    }
}
