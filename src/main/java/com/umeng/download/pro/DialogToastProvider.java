/*
 * Implements UiProvider with stock Android widgets. Toasts show only the message text. Dialogs are
 * AlertDialogs built from a DialogConfig, and its listener receives the positive, negative and
 * cancel events.
 */
package com.umeng.download.pro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

public class DialogToastProvider implements UiProvider {

    /**
     * Only context and message are used. Action, error, icon and the duration argument are
     * ignored, and every toast uses Toast.LENGTH_SHORT.
     */
    @Override
    public void showToast(final int action, Context context, final DownloadError error, final String message, final Drawable icon, final int duration) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public Dialog createDialog(DialogConfig config) {
        return buildDialog(config);
    }

    private static Dialog buildDialog(final DialogConfig config) {
        // A null config gives a null dialog, so createDialog callers must handle null.
        if (config == null) return null;
        // The builder's show() displays the dialog before the remaining settings run, so
        // touch-outside behaviour, the cancel listener and the icon are applied to an already
        // visible dialog. Each handler checks the listener for null, so without a listener the
        // buttons just dismiss.
        AlertDialog dg = new AlertDialog.Builder(config.context).setTitle(config.title).setMessage(config.message)
                .setPositiveButton(config.positiveText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (config.listener != null) config.listener.onPositive(dialog);
                    }
                })
                .setNegativeButton(config.negativeText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (config.listener != null) config.listener.onNegative(dialog);
                    }
                })
                .show();
        // config.cancelable governs only touches outside the dialog. Back-button cancelling keeps
        // the AlertDialog default.
        dg.setCanceledOnTouchOutside(config.cancelable);
        dg.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (config.listener != null) config.listener.onCancel(dialog);
            }
        });
        if (config.icon != null) {
            dg.setIcon(config.icon);
        }
        return dg;
    }


}
