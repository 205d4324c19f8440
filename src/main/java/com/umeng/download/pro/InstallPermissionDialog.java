/*
 * Asks the user, through one shared AlertDialog, to allow installing apps, and resolves
 * InstallCallback objects with onGranted or onDenied. All state is static: the dialog, the
 * settings fragment and the queue of waiting callbacks. A second showDialog while the dialog is up
 * only adds its callback to that queue. The negative button, the back key and any error in
 * showDialog resolve every queued callback as denied through dismissDialog(false). The positive
 * button instead passes its own callback to attachFragment, which opens settings through a
 * headless UnknownSourceSettingsFragment. showDialog and dismissDialog synchronize on the class;
 * attachFragment does not.
 */
package com.umeng.download.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

public class InstallPermissionDialog {

    /**
     * Tag used to find an already attached settings fragment before a new one is added.
     */
    private static final String TAG = "";

    /**
     * Static so that a fragment found or created for one call can be reused by attachFragment.
     */
    private static com.ss.android.socialbase.appdownloader.view.UnknownSourceSettingsFragment fragment;
    /**
     * Null when no dialog is known. The positive click and dismissDialog clear it.
     */
    private static AlertDialog dialog;
    /**
     * Callbacks waiting for the dialog's outcome. showDialog and dismissDialog, both
     * class-synchronized, add to it, drain it and clear it.
     */
    private static List<InstallCallback> pendingCallbacks = new ArrayList<>();

    /**
     * A null callback is ignored entirely. If the activity is null or finishing, the callback is
     * denied at once and never queued.
     */
    public static synchronized void showDialog(final Activity activity, final InstallCallback callback) {
        if (callback == null) {
            return;
        }

        try {
            if (activity == null || activity.isFinishing()) {
                callback.onDenied();
                return;
            }

            // Four string resource ids are looked up by name against the application context, not
            // the activity.
            int title = com.ss.android.socialbase.appdownloader.ResourceHelper.getStringId(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext(), decodeDialogString("").intern());
            int message = com.ss.android.socialbase.appdownloader.ResourceHelper.getStringId(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext(), decodeDialogString("").intern());
            int positiveId = com.ss.android.socialbase.appdownloader.ResourceHelper.getStringId(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext(), decodeDialogString("").intern());
            int negativeId = com.ss.android.socialbase.appdownloader.ResourceHelper.getStringId(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext(), decodeDialogString("").intern());

            // Queued before the visibility check, so a caller arriving while the dialog is already
            // showing is answered when that dialog is later dismissed.
            pendingCallbacks.add(callback);
            // A new dialog is built when the field is null, and also when it holds a dialog that
            // is no longer showing.
            if (dialog == null || !dialog.isShowing()) {
                dialog = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses the callback captured when this dialog was built. The
                                // queued callbacks are not resolved on this path.
                                attachFragment(activity, callback);
                                dialog.cancel();
                                // Qualified with the class name because the parameter named dialog
                                // hides the static field.
                                InstallPermissionDialog.dialog = null;
                            }

                            // Same per-position XOR-or-complement scheme as decodeDialogString,
                            // with different constants.
                            private static String decodePositiveLabel(String x) {
                                StringBuilder builder = new StringBuilder();
                                char[] chars = x.toCharArray();
                                for (int i = 0; i < chars.length; i++) {
                                    switch (i % 4) {
                                        case 0:
                                            builder.append((char) (chars[i] ^ 0x49233));
                                            break;
                                        case 1:
                                            builder.append((char) (chars[i] ^ 0x589041bd));
                                            break;
                                        case 2:
                                            builder.append((char) (chars[i] ^ 0xef6814f2));
                                            break;
                                        default:
                                            builder.append((char) ~chars[i]);
                                            break;
                                    }
                                }
                                return builder.toString();
                            }
                        })
                        .setNegativeButton(negativeId, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Denies every queued callback and clears the queue, not only the
                                // one that built the dialog.
                                dismissDialog(false);
                            }

                            private static String decodeNegativeLabel(String x) {
                                StringBuilder builder = new StringBuilder();
                                char[] chars = x.toCharArray();
                                for (int i = 0; i < chars.length; i++) {
                                    switch (i % 4) {
                                        case 0:
                                            builder.append((char) (chars[i] ^ 0x3f394));
                                            break;
                                        case 1:
                                            builder.append((char) (chars[i] ^ 0x58577e42));
                                            break;
                                        case 2:
                                            builder.append((char) (chars[i] ^ 0x44a6f5bb));
                                            break;
                                        default:
                                            builder.append((char) ~chars[i]);
                                            break;
                                    }
                                }
                                return builder.toString();
                            }
                        })

                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // The back key is consumed on both down and up so the dialog's
                                // default handling never runs, but dismissDialog is called only on
                                // up, so one press resolves the queue once. Other keys return
                                // false and keep their default handling.
                                boolean isHandle = false;
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    if (event.getAction() == KeyEvent.ACTION_UP) {
                                        dismissDialog(false);
                                    }
                                    isHandle = true;
                                }
                                return isHandle;
                            }

                            // Same scheme again, with its own four-position constants.
                            private static String decodeKeyLabel(String x) {
                                StringBuilder builder = new StringBuilder();
                                char[] chars = x.toCharArray();
                                for (int i = 0; i < chars.length; i++) {
                                    switch (i % 4) {
                                        case 0:
                                            builder.append((char) (chars[i] ^ 0x2f7f7));
                                            break;
                                        case 1:
                                            builder.append((char) (chars[i] ^ 0x56d92305));
                                            break;
                                        case 2:
                                            builder.append((char) (chars[i] ^ 0x14108d72));
                                            break;
                                        default:
                                            builder.append((char) ~chars[i]);
                                            break;
                                    }
                                }
                                return builder.toString();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        } catch (Throwable e) {
            // Any Throwable while building or showing the dialog denies every callback queued so
            // far.
            e.printStackTrace();
            dismissDialog(false);
        }
    }

    /**
     * Grants at once if the activity is gone. Otherwise it finds or adds the settings fragment and
     * asks it to open settings. Any Throwable also leads to onGranted, and the inner try keeps a
     * throwing callback from propagating.
     */
    public static void attachFragment(final Activity activity, final InstallCallback callback) {
        try {
            if (activity == null || activity.isFinishing()) {
                callback.onGranted();
                return;
            }

            final FragmentManager fragmentManager = activity.getFragmentManager();
            // If a fragment of another type is registered under this tag, the cast throws and the
            // outer catch grants the callback.
            fragment = (com.ss.android.socialbase.appdownloader.view.UnknownSourceSettingsFragment) fragmentManager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new com.ss.android.socialbase.appdownloader.view.UnknownSourceSettingsFragment();
                // commitAllowingStateLoss lets the add go ahead even after the activity has saved
                // its state.
                fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
                try {
                    // Forces the add to complete now, so the fragment is attached before
                    // openSettings is called. A failure here is only printed.
                    fragmentManager.executePendingTransactions();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            fragment.openSettings();
        } catch (Throwable e) {
            try{
                e.printStackTrace();
                callback.onGranted();
            } catch (Throwable e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Cancels the dialog if there is one, gives every non-null queued callback the same answer,
     * then clears the queue. The callbacks run while the class lock is held. A callback that
     * throws ends the loop, and the catch leaves the queue uncleared.
     */
    public static synchronized void dismissDialog(boolean isAllowInstall) {
        try {
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }
            for (InstallCallback callback : pendingCallbacks) {
                if (callback != null) {
                    if (isAllowInstall) {
                        callback.onGranted();
                    } else {
                        callback.onDenied();
                    }
                }
            }
            pendingCallbacks.clear();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns what NotificationManager.areNotificationsEnabled reports. Any Throwable, such as a
     * missing method on platform levels before API 24 or a null context, gives true.
     */
    public static boolean hasNotificationPermission() {
        try {
            return ((android.app.NotificationManager) com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext()
                    .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return true;
        }
    }

    // XOR-decodes an obfuscated string
    private static String decodeDialogString(String x) {
        StringBuilder builder = new StringBuilder();
        char[] chars = x.toCharArray();
        // Output length equals input length. Indexes 0 to 2 modulo 4 are XORed and cast to char,
        // keeping the low 16 bits, and index 3 is complemented.
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x42590));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x58707725));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x8401365a));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
