/*
 * Adapts the platform's AlertDialog.Builder to the DialogBuilder interface. Each setter forwards
 * to the wrapped builder and returns this, so calls chain. create() builds the dialog and hands
 * back a DialogHandle that exposes only show() and isShowing().
 */
package com.umeng.download.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The app downloader's own dialog builder, on the platform's AlertDialog, for a host that gives none.
 */
public class AlertDialogBuilder implements DialogBuilder {
    private final AlertDialog.Builder builder;

    public AlertDialogBuilder(Activity activity) {
        builder = new AlertDialog.Builder(activity);
    }

    @Override
    public DialogBuilder setTitle(int resid) {
        builder.setTitle(resid);
        return this;
    }

    @Override
    public DialogBuilder setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    @Override
    public DialogBuilder setPositiveButton(int resid, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(resid, listener);
        return this;
    }

    @Override
    public DialogBuilder setNegativeButton(int resid, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(resid, listener);
        return this;
    }

    @Override
    public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        builder.setOnCancelListener(listener);
        return this;
    }

    @Override
    public DialogBuilder setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    /**
     * Each call builds a new AlertDialog from the settings made so far. The handle is bound to
     * that one dialog, so later setter calls do not change it.
     */
    @Override
    public DialogHandle create() {
        // It is final so the anonymous handle can capture it.
        final AlertDialog dialog = builder.create();
        return new DialogHandle() {
            @Override
            public void show() {
                dialog.show();
            }

            @Override
            public boolean isShowing() {
                return dialog.isShowing();
            }
        };
    }
}
