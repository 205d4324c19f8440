/*
 * Builds one confirmation dialog from the given texts with the context held by AppContext2, hands
 * it to the download layer's dialog factory, and maps its three listener events onto Callback.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.content.DialogInterface;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.umeng.download.pro.AdConfig;
import com.umeng.download.pro.DialogConfig;

/** Shows the SDK's confirmation dialogs through the download layer's dialog factory. */
public final class DialogUtils {

    private DialogUtils() {
    }

    /** What the user did with the dialog. */
    public interface Callback {
        void onConfirm();

        void onDismiss();

        void onCancel();
    }

    public static void showDialog(String adId, String message, String title, String positive, String negative,
                                  final Callback callback) {
        AdConfig.getDialogFactory().createDialog(new DialogConfig.Builder(AppContext2.getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveText(positive)
                .setNegativeText(negative)
                .setListener(new DialogConfig.DialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        // Both buttons dismiss the dialog before reporting, so the callback sees
                        // it closed.
                        dialog.dismiss();
                        callback.onConfirm();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                        // The negative button reports as onCancel, while a cancel of the dialog
                        // itself reports as onDismiss.
                        callback.onCancel();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onDismiss();
                    }
                })
                .build());
    }
}
