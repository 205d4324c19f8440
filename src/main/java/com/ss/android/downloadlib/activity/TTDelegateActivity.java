/*
 * A transparent, short-lived activity that other code starts through its static launch methods to
 * run one UI action that needs an Activity: asking for runtime permissions, opening a URL through
 * an external intent, showing a download confirmation dialog, or showing a Wi-Fi reservation
 * dialog after reporting download progress. Each launcher puts an integer action code and its
 * arguments into an intent flagged FLAG_ACTIVITY_NEW_TASK and starts it from AdConfig's context.
 * onCreate and onNewIntent store that intent in pendingIntent, register this activity with
 * AdConfig, and call handleIntent, which dispatches on the code and then clears pendingIntent.
 * Most paths finish the activity, either at once or from a dialog or permission callback; the
 * Wi-Fi dialog path does not finish it here.
 */
package com.ss.android.downloadlib.activity;

import com.umeng.download.pro.AdConfig;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.ss.android.socialbase.downloader.downloader.DownloadManager2;
import com.umeng.download.pro.DialogConfig;
import com.umeng.download.pro.PackageUtils;
import com.umeng.download.pro.AdPermissionCallback;
import com.umeng.download.pro.DownloadEventReporter;
import com.umeng.download.pro.DownloadTaskHandler;
import com.umeng.download.pro.RecordCache;
import com.umeng.download.pro.ReserveWifiDialog;
import com.umeng.download.pro.SessionInfo2;
import com.umeng.umzid.pro.PermissionRequester;
import com.umeng.download.pro.DownloadInfo;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class TTDelegateActivity extends Activity {

    /**
     * Intent waiting to be dispatched. It is set by onCreate and onNewIntent, and handleIntent
     * resets it to null so one intent is handled only once.
     */
    protected Intent pendingIntent = null;

    /**
     * Looks up the session stored in RecordCache for downloadId and shows a non-cancelable
     * confirmation dialog. The dialog carries the session name, or a fallback text when the name
     * is empty, and an icon looked up from the session's app version value.
     */
    private void showDownloadDialog(long downloadId) {
        final SessionInfo2 message = RecordCache.getInstance().getMessage(downloadId);
        // With no recorded session there is nothing to confirm, so the current stack is reported
        // and the invisible activity is closed instead of being left on screen.
        if (message == null) {
            PackageUtils.reportCurrentStack();
            PackageUtils.finishActivity(this);
            return;
        }
        AdConfig.getDialogFactory().createDialog(new DialogConfig.Builder(this)
                .setTitle(decryptString("").intern())
                .setMessage(String.format(decryptString("").intern(),
                        TextUtils.isEmpty(message.getSessionName()) ? decryptString("").intern() : message.getSessionName()))
                .setPositiveText(decryptString("").intern())
                .setNegativeText(decryptString("").intern())
                .setCancelable(false)
                .setIcon(PackageUtils.getInstalledAppIcon(this, message.getAppVersion()))
                .setListener(new DialogConfig.DialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialogInterface) {
                        // Confirming hands the session to DownloadTaskHandler to continue the
                        // download. Each of the three callbacks finishes the activity so the
                        // transparent window does not stay in front of the user.
                        DownloadTaskHandler.processDownload(message);
                        dialogInterface.dismiss();
                        PackageUtils.finishActivity(TTDelegateActivity.this);
                    }

                    @Override
                    public void onNegative(DialogInterface dialogInterface) {
                        // Declining only reports an event for the session; no download is started.
                        DownloadEventReporter.getInstance().reportSessionEvent(decryptEventName("").intern(), message);
                        dialogInterface.dismiss();
                        PackageUtils.finishActivity(TTDelegateActivity.this);
                    }

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        PackageUtils.finishActivity(TTDelegateActivity.this);
                    }

                    // Rebuilds a string one char at a time, cycling through four transforms by
                    // position: i % 4 of 0, 1 and 2 XOR the char with a fixed constant, and 3
                    // takes its bitwise complement. For example, index 5 gives 5 % 4 = 1 and uses
                    // the second constant.
                    private static String decryptEventName(String value) {
                        StringBuilder decrypted = new StringBuilder();
                        char[] chars = value.toCharArray();
                        for (int i = 0; i < chars.length; i++) {
                            switch (i % 4) {
                                case 0:
                                    // The cast to char keeps only the low 16 bits of the XOR
                                    // result, so only the low 16 bits of each constant affect the
                                    // output.
                                    decrypted.append((char) (chars[i] ^ 0x40557));
                                    break;
                                case 1:
                                    decrypted.append((char) (chars[i] ^ 0x58634046));
                                    break;
                                case 2:
                                    decrypted.append((char) (chars[i] ^ 0x50fbeb7e));
                                    break;
                                default:
                                    decrypted.append((char) (~chars[i]));
                                    break;
                            }
                        }
                        return decrypted.toString();
                    }
                })
                .setStyle(2)
                .build()

        );
        // The session event is reported right after the dialog is created, separately from the
        // positive and negative choices.
        DownloadEventReporter.getInstance().reportSessionEvent(decryptString("").intern(), message);
    }

    /**
     * Action codes: 1 requests permissions, 2 opens a URL, 4 shows the download confirmation and 5
     * shows the download result. A missing code reads as 0 and, like any other unknown value, just
     * finishes the activity.
     */
    protected void handleIntent() {
        if (pendingIntent != null) {
            int action = pendingIntent.getIntExtra(decryptString("").intern(), 0);
            switch (action) {
                case 1:
                    requestPermissions(pendingIntent.getStringExtra(decryptString("").intern()),
                            pendingIntent.getStringArrayExtra(decryptString("").intern())
                    );
                    break;
                case 2:
                    openUrl(pendingIntent.getStringExtra(decryptString("").intern()));
                    break;
                case 4:
                    showDownloadDialog(pendingIntent.getLongExtra(decryptString("").intern(), 0));
                    break;
                case 5:
                    showDownloadResult(pendingIntent.getLongExtra(decryptString("").intern(), 0));
                    break;
                default:
                    PackageUtils.finishActivity(this);
                    break;
            }
            // Cleared after dispatch, so a later call without a new intent does nothing.
            pendingIntent = null;
        }
    }

    private void openUrl(String url) {
        // An empty or null URL has nothing to open, so the activity closes at once.
        if (TextUtils.isEmpty(url)) {
            PackageUtils.finishActivity(this);
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(decryptString("").intern());
            intent.setData(uri);
            intent.putExtra(decryptString("").intern(), url);
            // The target is started in a new task rather than on top of this transparent activity,
            // which is about to finish.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether startActivity succeeded or threw, for example when no app can handle
            // the intent, so the activity always closes on this path.
            PackageUtils.finishActivity(this);
        }
    }

    private void requestPermissions(String url, String[] perms) {
        // Needs a non-empty URL and at least one permission; otherwise it finishes without asking.
        if (TextUtils.isEmpty(url) || perms == null || perms.length <= 0) {
            PackageUtils.finishActivity(this);
            return;
        }
        AdPermissionCallback callback = new AdPermissionCallback() {
            // Held weakly so that a pending permission callback does not keep a finished activity
            // in memory.
            private WeakReference<Activity> activityRef =
                    new WeakReference<>(TTDelegateActivity.this);

            @Override
            public void onDenied(String reason) {
                // The URL identifies the request to PermissionRequester, and the denial reason is
                // passed along with it.
                PermissionRequester.notifyResult(url, reason);
                PackageUtils.finishActivity(this.activityRef.get());
            }

            @Override
            public void onGranted() {
                PermissionRequester.notifyComplete(url);
                PackageUtils.finishActivity(this.activityRef.get());
            }

            private static String decryptRequestTag(String encrypted) {
                StringBuilder decrypted = new StringBuilder();
                char[] chars = encrypted.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            decrypted.append((char) (chars[i] ^ 0x33736));
                            break;
                        case 1:
                            decrypted.append((char) (chars[i] ^ 0x581b7584));
                            break;
                        case 2:
                            decrypted.append((char) (chars[i] ^ 0x1a8bf06b));
                            break;
                        default:
                            decrypted.append((char) (~chars[i]));
                            break;
                    }
                }
                return decrypted.toString();
            }
        };

        // Before API 23 (M), permissions are granted at install time, so the request is reported
        // as granted directly. On M and later, an exception from the permission checker is also
        // treated as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                AdConfig.getPermissionChecker().requestPermissions(this, perms, callback);
            } catch (Exception e) {
                callback.onGranted();
            }
        } else {
            callback.onGranted();
        }
    }


    private void showDownloadResult(long downloadId) {
        // Without a Wi-Fi dialog callback the dialog cannot be built, so the activity just closes.
        if (AdConfig.getWifiDialogCallback() == null) {
            PackageUtils.finishActivity(this);
            return;
        }
        SessionInfo2 message = RecordCache.getInstance().getMessage(downloadId);
        if (message != null) {
            // The download task is looked up using the session's source type value; info may be
            // null, in which case only the timing and sequence fields are reported.
            DownloadInfo info = DownloadManager2.getInstance(AdConfig.getContext()).getTaskInfo(message.getSourceType());
            JSONObject extra = new JSONObject();
            try {
                // Milliseconds since the session's launch time; for example, a launch time of 1000
                // read at 4500 gives 3500.
                extra.putOpt(decryptString("").intern(), (System.currentTimeMillis() - message.getLaunchTime()));
                extra.putOpt(decryptString("").intern(), message.getSequence());
                if (info != null) {
                    extra.putOpt(decryptString("").intern(), info.getDownloadedBytes());
                    extra.putOpt(decryptString("").intern(), info.getDownloadedBytes() / info.getTotalBytes());
                    extra.putOpt(decryptString("").intern(), info.getTotalBytes());
                }
            } catch (Exception e) {
                // A failure while filling the JSON is only logged, so the event below is still
                // sent with whatever fields were added.
                e.printStackTrace();
            }
            DownloadEventReporter.getInstance().reportDefaultTagEvent(decryptString("").intern(), extra, message);
        }
        // The dialog is shown even when no session was found; in that case only the reporting step
        // is skipped.
        new ReserveWifiDialog(this, AdConfig.getWifiDialogCallback()).show();
    }

    //request permissions
    public static void launchPermissionRequest(String url, String[] perms) {
        // The intent is built even when the context is null, but it is only started when a context
        // exists, so with no context the request is silently dropped.
        Intent intent = new Intent(AdConfig.getContext(), TTDelegateActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required by Android when an activity is started from a
        // non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(decryptString("").intern(), 1);
        intent.putExtra(decryptString("").intern(), url);
        intent.putExtra(decryptString("").intern(), perms);
        if (AdConfig.getContext() != null) {
            AdConfig.getContext().startActivity(intent);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made transparent before any action runs, so only dialogs and permission prompts are
        // visible to the user.
        makeWindowTransparent();
        pendingIntent = getIntent();
        AdConfig.setActivity(this);
        handleIntent();
    }

    private void makeWindowTransparent() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Alpha 0 hides this window's own content; dialogs open in their own windows and stay
        // visible.
        layoutParams.alpha = 0.0f;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system's result to the same permission checker that requestPermissions used
        // to start the request.
        AdConfig.getPermissionChecker().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 启动本页面并显示弹窗
     */
    public static void launchDownloadResult(long downloadId) {
        // Action code 5 with the download id, handled by showDownloadResult.
        Intent intent = new Intent(AdConfig.getContext(), TTDelegateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(decryptString("").intern(), 5);
        intent.putExtra(decryptString("").intern(), downloadId);
        if (AdConfig.getContext() != null) {
            AdConfig.getContext().startActivity(intent);
        }
    }

    /**
     * 打开url
     */
    public static void launchOpenUrl(String url) {
        // Action code 2 with the URL, handled by openUrl.
        Intent intent = new Intent(AdConfig.getContext(), TTDelegateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(decryptString("").intern(), 2);
        intent.putExtra(decryptString("").intern(), url);
        if (AdConfig.getContext() != null) {
            AdConfig.getContext().startActivity(intent);
        }
    }


    /**
     * 展示确认弹窗
     **/
    public static void launchDownloadDialog(long downloadId) {
        // Action code 4 with the download id, handled by showDownloadDialog.
        Intent intent = new Intent(AdConfig.getContext(), TTDelegateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(decryptString("").intern(), 4);
        intent.putExtra(decryptString("").intern(), downloadId);
        if (AdConfig.getContext() != null) {
            AdConfig.getContext().startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Called when an already running instance is launched again. setIntent makes getIntent
        // return the newest launch, and the new intent is dispatched the same way as in onCreate.
        setIntent(intent);
        pendingIntent = intent;
        AdConfig.setActivity(this);
        handleIntent();
    }

    /**
     * Same four-way positional transform as the dialog listener's helper (XOR with three
     * constants, then a complement), but with its own constants. It decodes the intent keys, event
     * names and text used throughout this activity.
     */
    private static String decryptString(String encrypted) {
        StringBuilder decrypted = new StringBuilder();
        char[] chars = encrypted.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decrypted.append((char) (chars[i] ^ 0x37dc9));
                    break;
                case 1:
                    decrypted.append((char) (chars[i] ^ 0x582d3349));
                    break;
                case 2:
                    decrypted.append((char) (chars[i] ^ 0x52a4d0a4));
                    break;
                default:
                    decrypted.append((char) (~chars[i]));
                    break;
            }
        }
        return decrypted.toString();
    }


}
