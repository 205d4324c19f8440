/*
 * Supplies the default dialog for this package, and it never declines to serve one. createDialog
 * returns a fluent builder: title, message, button texts and cancelability go into a
 * DialogConfig.Builder, while the three listeners stay in the builder's own fields. create()
 * installs a DialogConfig.DialogListener that forwards positive, negative and cancel events to
 * those fields, fixes the style, and asks AdConfig's dialog factory to build the Dialog. The
 * result is wrapped in DialogWrapper, which shows it at once. Texts and cancelability must be set
 * before create(), but listeners are read from the fields only when an event fires.
 */
package com.umeng.download.pro;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 默认的弹框
 */
public class DialogProvider extends BaseDialogProvider {

    /**
     * Log tag for the debug line written in create(); it is shared by every builder this provider
     * returns.
     */
    private static String tag = "";

    /**
     * Returns true unconditionally, so a caller choosing among BaseDialogProvider implementations
     * will always accept this one.
     */
    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public DialogBuilder createDialog(final Context context) {
        // Each call to createDialog makes a fresh anonymous builder with its own config and
        // listener fields, so two dialogs being assembled never share state.
        return new DialogBuilder() {
            // Collects everything the dialog factory later needs except the listeners, which
            // DialogConfig only receives as one combined DialogListener in create().
            private DialogConfig.Builder builder = new DialogConfig.Builder(context);
            // A null value in any of these three fields means the matching event is simply not
            // forwarded.
            private DialogInterface.OnCancelListener cancelListener;
            private DialogInterface.OnClickListener positiveListener;
            private DialogInterface.OnClickListener negativeListener;

            @Override
            public DialogBuilder setTitle(int resid) {
                // The resource id is resolved right away through the context's Resources, so an id
                // that does not exist fails here rather than when the dialog is shown.
                builder.setTitle(context.getResources().getString(resid));
                return this;
            }

            @Override
            public DialogBuilder setMessage(String message) {
                builder.setMessage(message);
                return this;
            }

            @Override
            public DialogBuilder setPositiveButton(int resid, DialogInterface.OnClickListener listener) {
                // The text goes into the config and the listener into a field; calling this again
                // replaces both, so only the last positive button set survives.
                builder.setPositiveText(context.getResources().getString(resid));
                positiveListener = listener;
                return this;
            }

            @Override
            public DialogBuilder setNegativeButton(int resid, DialogInterface.OnClickListener listener) {
                // Same pattern as the positive button: the text goes into the config and the
                // listener is kept for the bridge installed in create().
                builder.setNegativeText(context.getResources().getString(resid));
                negativeListener = listener;
                return this;
            }

            @Override
            public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
                // Only stored here; the config is not touched, and cancel events reach this
                // listener through the bridge's onCancel.
                cancelListener = listener;
                return this;
            }

            @Override
            public DialogBuilder setCancelable(boolean cancelable) {
                // Goes straight to the config, so whether the dialog can be cancelled is decided
                // by DialogConfig and the factory, not by this builder.
                builder.setCancelable(cancelable);
                return this;
            }

            @Override
            public DialogHandle create() {
                // Bridges DialogConfig's callbacks to the standard DialogInterface listeners,
                // because the factory reports events through DialogListener and not through the
                // Android listener types.
                builder.setListener(new DialogConfig.DialogListener() {

                    @Override
                    public void onPositive(DialogInterface dialog) {
                        if (positiveListener != null) {
                            // BUTTON_POSITIVE is passed as the "which" argument so one
                            // OnClickListener used for both buttons can tell them apart, as with
                            // the platform AlertDialog.
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        if (negativeListener != null) {
                            // Mirrors onPositive with BUTTON_NEGATIVE, again dropping the event
                            // when no listener was set.
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Unlike the button callbacks, a null dialog is also filtered out here, so
                        // the cancel listener is never called with a null DialogInterface.
                        if (cancelListener != null && dialog != null) {
                            cancelListener.onCancel(dialog);
                        }
                    }

                    private static String decodeListenerString(String str) {
                        StringBuilder stringBuilder = new StringBuilder();
                        char[] charArray = str.toCharArray();
                        for (int i = 0; i < charArray.length; i++) {
                            switch (i % 4) {
                                case 0:
                                    stringBuilder.append((char)(charArray[i] ^ 0x26661));
                                    break;
                                case 1:
                                    stringBuilder.append((char)(charArray[i] ^ 0x56a21738));
                                    break;
                                case 2:
                                    stringBuilder.append((char)(charArray[i] ^ 0x473e35c0));
                                    break;
                                default:
                                    stringBuilder.append((char)~charArray[i]);
                            }
                        }
                        return stringBuilder.toString();
                    }
                });
                // Writes a debug line before the dialog is built, using the shared tag.
                com.umeng.umzid.pro.LogUtils.logDebug(tag, decodeBuilderString("").intern(), null);
                // The style is fixed to 3 for every dialog this provider builds; callers of the
                // builder have no way to change it.
                builder.setStyle(3);
                // The config is built only now, so setters called on the builder after create()
                // have no effect on the texts or cancelability of this dialog.
                Dialog dialog = AdConfig.getDialogFactory().createDialog(builder.build());
                // DialogWrapper copes with a null Dialog, so if the factory yields none the
                // handle's show() does nothing and isShowing() reports false.
                return new DialogWrapper(dialog);
            }

            private static String decodeBuilderString(String str) {
                StringBuilder stringBuilder = new StringBuilder();
                char[] charArray = str.toCharArray();
                for (int i = 0; i < charArray.length; i++) {
                    switch (i % 4) {
                        case 0:
                            stringBuilder.append((char)(charArray[i] ^ 0x3507a));
                            break;
                        case 1:
                            stringBuilder.append((char)(charArray[i] ^ 0x581e90f9));
                            break;
                        case 2:
                            stringBuilder.append((char)(charArray[i] ^ 0x1df76725));
                            break;
                        default:
                            stringBuilder.append((char)~charArray[i]);
                    }
                }
                return stringBuilder.toString();
            }
        };
    }

    /**
     * Adapts an Android Dialog to DialogHandle, treating a missing dialog as one that is never
     * showing.
     */
    private static class DialogWrapper implements DialogHandle {
        private Dialog dialog;
        public DialogWrapper(Dialog dialog) {
            if (dialog != null) {
                this.dialog = dialog;
                // The constructor shows the dialog immediately, so create() both builds and
                // displays it; a later show() on the handle calls Dialog.show() again.
                show();
            }
        }
        @Override
        public void show() {
            if (dialog != null) {
                dialog.show();
            }
        }

        @Override
        public boolean isShowing() {
            // Delegates to Dialog.isShowing(); with no dialog the answer is always false.
            if (dialog != null) {
                return dialog.isShowing();
            }
            return false;
        }



        private static String decodeWrapperString(String str) {
            StringBuilder stringBuilder = new StringBuilder();
            char[] charArray = str.toCharArray();
            for (int i = 0; i < charArray.length; i++) {
                switch (i % 4) {
                    case 0:
                        stringBuilder.append((char)(charArray[i] ^ 0x2f7ff));
                        break;
                    case 1:
                        stringBuilder.append((char)(charArray[i] ^ 0x56d9230d));
                        break;
                    case 2:
                        stringBuilder.append((char)(charArray[i] ^ 0x14108d8f));
                        break;
                    default:
                        stringBuilder.append((char)~charArray[i]);
                }
            }
            return stringBuilder.toString();
        }
    }



    private static String decodeProviderString(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    stringBuilder.append((char)(charArray[i] ^ 0x28195));
                    break;
                case 1:
                    stringBuilder.append((char)(charArray[i] ^ 0x56aed124));
                    break;
                case 2:
                    stringBuilder.append((char)(charArray[i] ^ 0x78e6d81d));
                    break;
                default:
                    stringBuilder.append((char)~charArray[i]);
            }
        }
        return stringBuilder.toString();
    }
}
