/*
 * Shows one dialog over an invisible activity, then sends the user on to the Intent that arrived
 * as an extra. onCreate makes the window transparent. Each onResume re-reads the launch Intent
 * into targetIntent and jsonParams, builds the dialog once through showDialog, and then either
 * shows it or finishes the activity if building failed. The dialog's button listeners read
 * targetIntent and jsonParams from the activity's fields when they fire, start the target through
 * UnknownSourceInstaller and finish the activity. The builder comes from the download manager's
 * registered dialog provider when that returns one, and from AlertDialogBuilder otherwise.
 */
package com.ss.android.socialbase.appdownloader.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.ss.android.socialbase.appdownloader.AppDownloadManager;
import com.ss.android.socialbase.appdownloader.ResourceHelper;
import com.ss.android.socialbase.appdownloader.UnknownSourceInstaller;
import com.umeng.download.pro.BaseDialogProvider;
import com.umeng.download.pro.DialogHandle;
import com.umeng.download.pro.DialogBuilder;
import com.umeng.download.pro.AlertDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpUnknownSourceActivity extends Activity {

    /**
     * The Intent read from getIntent() on the latest onResume; while it is null, showDialog does
     * nothing.
     */
    private Intent launchIntent;
    /**
     * Activity to open after the user answers, taken from a Parcelable extra and possibly null;
     * the negative and cancel paths check for null, while the positive path hands it to
     * launchWithGuard as it is.
     */
    private Intent targetIntent;
    /**
     * Options parsed from a JSON string extra; they supply the dialog message and are passed to
     * launchWithGuard. If a later parse throws, the previous value is kept.
     */
    private JSONObject jsonParams;
    /**
     * Built at most once per activity instance, so a later Intent changes the targets the
     * listeners use but not the message already set.
     */
    private DialogHandle dialog;

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the Intent again on every resume picks up one stored by onNewIntent, since
        // setIntent alone does not refresh these fields.
        launchIntent = getIntent();
        if (launchIntent != null) {
            targetIntent = launchIntent.getParcelableExtra(decodeString("").intern());
            try {
                jsonParams = new JSONObject(launchIntent.getStringExtra(decodeString("").intern()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Three outcomes follow: a built dialog that is not on screen is shown, one already
        // showing is left alone, and a null dialog means there was no launch Intent or building
        // failed, so the activity closes instead of staying as an invisible window.
        showDialog();
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        } else if (dialog == null) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only stores the Intent; the next onResume copies its extras into the fields.
        setIntent(intent);
    }

    private void showDialog() {
        // Returns early once the dialog exists, so repeated resumes never build a second one.
        if (dialog != null || launchIntent == null) {
            return;
        }
        try {
            // A provider registered with AppDownloadManager may supply its own builder; a null
            // provider or a null builder falls back to AlertDialogBuilder.
            BaseDialogProvider listener = AppDownloadManager.getInstance().getDownloadListener();
            DialogBuilder builder = null;
            if (listener != null) {
                builder = listener.createDialog(this);
            }
            if (builder == null) {
                builder = new AlertDialogBuilder(this);
            }

            // String resources are looked up by name at run time: confirmResId becomes the title,
            // cancelResId labels the positive button and cancelWhenCommitResId labels the negative
            // one.
            int confirmResId = ResourceHelper.getStringId(this, decodeString("").intern());
            int cancelResId = ResourceHelper.getStringId(this, decodeString("").intern());
            int cancelWhenCommitResId = ResourceHelper.getStringId(this, decodeString("").intern());
            // If jsonParams is null this call throws, the catch below absorbs it, dialog stays
            // null and onResume finishes. A non-empty JSON value is shown as the message verbatim,
            // otherwise a named string resource is used.
            String resId = jsonParams.optString(decodeString("").intern());
            String content;
            if (TextUtils.isEmpty(resId)) {
                content = getString(ResourceHelper.getStringId(this, decodeString("").intern()));
            } else {
                content = resId;
            }

            builder.setTitle(confirmResId)
                    .setMessage(content)
                    .setPositiveButton(cancelResId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // launchWithGuard gets the first try with the JSON options; only when
                            // it returns false is the target started directly. The activity
                            // finishes either way.
                            if (!UnknownSourceInstaller.launchWithGuard(JumpUnknownSourceActivity.this, targetIntent, jsonParams)) {
                                UnknownSourceInstaller.startActivitySafely(JumpUnknownSourceActivity.this, targetIntent, true);
                            }
                            finish();
                        }

                        private static String decodeString(String str) {
                            StringBuilder builder = new StringBuilder();
                            char[] array = str.toCharArray();
                            for (int i = 0; i < array.length; i++) {
                                switch (i % 4) {
                                    case 0:
                                        builder.append((char) (array[i] ^ 0x31466));
                                        break;
                                    case 1:
                                        builder.append((char) (array[i] ^ 0x580dd602));
                                        break;
                                    case 2:
                                        builder.append((char) (array[i] ^ 0xe88f3d42));
                                        break;
                                    default:
                                        builder.append((char) (~array[i]));
                                        break;
                                }
                            }
                            return builder.toString();
                        }
                    })
                    .setNegativeButton(cancelWhenCommitResId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With no target the button just closes the activity.
                            if (targetIntent != null) {
                                UnknownSourceInstaller.startActivitySafely(JumpUnknownSourceActivity.this, targetIntent, true);
                            }
                            finish();
                        }

                        private static String decodeString(String str) {
                            StringBuilder builder = new StringBuilder();
                            char[] array = str.toCharArray();
                            for (int i = 0; i < array.length; i++) {
                                switch (i % 4) {
                                    case 0:
                                        builder.append((char) (array[i] ^ 0x5bec1));
                                        break;
                                    case 1:
                                        builder.append((char) (array[i] ^ 0x5a278d85));
                                        break;
                                    case 2:
                                        builder.append((char) (array[i] ^ 0x8af7ea4));
                                        break;
                                    default:
                                        builder.append((char) (~array[i]));
                                        break;
                                }
                            }
                            return builder.toString();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Behaves like the negative button: it starts the target if there is
                            // one, then closes.
                            if (targetIntent != null) {
                                UnknownSourceInstaller.startActivitySafely(JumpUnknownSourceActivity.this, targetIntent, true);
                            }
                            finish();
                        }

                        private static String decodeString(String str) {
                            StringBuilder builder = new StringBuilder();
                            char[] array = str.toCharArray();
                            for (int i = 0; i < array.length; i++) {
                                switch (i % 4) {
                                    case 0:
                                        builder.append((char) (array[i] ^ 0x41544));
                                        break;
                                    case 1:
                                        builder.append((char) (array[i] ^ 0x586512a2));
                                        break;
                                    case 2:
                                        builder.append((char) (array[i] ^ 0x77ca4043));
                                        break;
                                    default:
                                        builder.append((char) (~array[i]));
                                        break;
                                }
                            }
                            return builder.toString();
                        }
                    })
                    .setCancelable(false);
            // Any exception while resolving resources or building the dialog is caught here, which
            // leaves dialog null.
            dialog = builder.create();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void makeTransparent() {
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Alpha 0 makes the activity's own window fully invisible, so only the dialog appears over
        // the previous screen.
        lp.alpha = 0f;
        w.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done in onCreate so the window is already transparent when the first onResume shows the
        // dialog.
        makeTransparent();
    }

    // Decodes an obfuscated string literal
    private static String decodeString(String str) {
        // Character i is XORed with one of three constants when i % 4 is 0, 1 or 2, and
        // bit-inverted when it is 3; the char cast keeps the low 16 bits. For example, the fourth
        // character 'D' (0x44) of "ABCD" becomes 0xFFBB. An empty input gives an empty result.
        StringBuilder builder = new StringBuilder();
        char[] array = str.toCharArray();
        for (int i = 0; i < array.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (array[i] ^ 0x1ac8f));
                    break;
                case 1:
                    builder.append((char) (array[i] ^ 0x565c9c5d));
                    break;
                case 2:
                    builder.append((char) (array[i] ^ 0xf012af84));
                    break;
                default:
                    builder.append((char) (~array[i]));
                    break;
            }
        }
        return builder.toString();
    }
}
