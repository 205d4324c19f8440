/*
 * Dispatches incoming broadcasts by action, comparing each action with strings from xorDecodeA.
 * Two actions are forwarded to DownloadHandlerService; the first of them is forwarded only when no
 * dialog listener exists or the listener reports support. Two other actions are handled on the
 * default executor. They read a package name from the intent data, notify the secondary install
 * listener and find the first task from getTasksByName that matches the package. For that task
 * they notify its status listener, refresh its notification, optionally call AppInstallHandler,
 * and one second later delete its downloaded files. The shared mainHandler provides that delay.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.ss.android.socialbase.downloader.downloader.DownloadManager2;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationItem;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.umeng.download.pro.BaseDialogProvider;
import com.umeng.download.pro.DownloadInstallListener;
import com.umeng.download.pro.DownloadStatusListener2;
import com.umeng.download.pro.DownloadLogger;
import com.umeng.download.pro.DownloadInfo;
import com.umeng.download.pro.SettingsProvider;
import com.umeng.download.pro.DownloadUtils2;

import java.util.List;

public class DownloadActionReceiver extends BroadcastReceiver {

    private static final String logTag = "";

    /**
     * Bound to the main looper when the receiver is created, so postDelayed works even when called
     * from an executor thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Does nothing while DownloadManager.isEnabled is false. The broadcast action becomes the
     * service intent's action, which lets the service tell the cases apart. Exceptions from
     * startService, such as a refused start, are caught and printed.
     */
    private void startDownloadService(Context context, String action) {
        if (!DownloadManager.isEnabled()) {
            return;
        }
        try {
            Intent serviceIntent = new Intent(context, DownloadHandlerService.class);
            serviceIntent.setAction(action);
            context.startService(serviceIntent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Ignores a null context, a null intent or an empty action. At most one branch runs per
     * broadcast.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Read once per broadcast. A null listener counts as supported.
        BaseDialogProvider downloadEventListener = AppDownloadManager.getInstance().getDownloadListener();
        // When the action matches but the listener reports unsupported, evaluation falls through
        // to the remaining else-if comparisons.
        if (action.equals(xorDecodeA("").intern()) && (downloadEventListener == null || downloadEventListener.isSupported())) {
            if (DownloadLogger.isDebugEnabled()) {
                DownloadLogger.debug(logTag, xorDecodeA("").intern());
            }
            startDownloadService(context, action);
        } else if (action.equals(xorDecodeA("").intern())) {
            if (DownloadLogger.isDebugEnabled()) {
                DownloadLogger.debug(logTag, xorDecodeA("").intern());
            }
            startDownloadService(context, action);
        } else if (action.equals(xorDecodeA("").intern()) || action.equals(xorDecodeA("").intern())) {
            // The lookups, callbacks and notification work run on the executor instead of the
            // receiver's thread. The final context and intent are captured for that later run.
            DownloadManager.getDefaultExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Without data there is no package name, so nothing further happens.
                    Uri data = intent.getData();
                    if (data == null) {
                        return;
                    }
                    // For a URI such as package:com.example.app this returns com.example.app.
                    final String packageName = data.getSchemeSpecificPart();
                    // Notified on every such broadcast that has data, before and whether or not
                    // any task matches.
                    final DownloadInstallListener installListener = AppDownloadManager.getInstance().getSecondaryListener();
                    if (installListener != null) {
                        installListener.a(context, packageName);
                    }

                    // A null list ends the handling. An empty list simply skips the loop.
                    List<DownloadInfo> downloadInfoList = DownloadManager2.getInstance(context).getTasksByName(xorDecodeB("").intern());
                    if (downloadInfoList == null) {
                        return;
                    }

                    for (final DownloadInfo downloadInfo : downloadInfoList) {
                        if (downloadInfo == null)
                            continue;
                        // Null entries are skipped. Only the first task whose package matches is
                        // processed, because of the break below.
                        boolean packageMatch = InstallHelper.isPackageMatch(downloadInfo, packageName);
                        if (packageMatch) {
                            final DownloadStatusListener2 downloadStatusListener2 = DownloadManager2.getInstance(context).getTaskDetail(downloadInfo.getId());
                            // The status callback fires only when the task's identity belongs to
                            // the current process, as judged by DownloadUtils2.isCurrentProcess.
                            // It receives code 9, the task, the package name and an empty string.
                            if (downloadStatusListener2 != null && DownloadUtils2.isCurrentProcess(downloadStatusListener2.getIdentity())) {
                                downloadStatusListener2.onIdentity(9, downloadInfo, packageName, "");
                            }
                            DownloadNotificationItem downloadNotificationItem = DownloadNotificationManager.getInstance().getNotification(downloadInfo.getId());
                            if (downloadNotificationItem != null) {
                                downloadNotificationItem.updateNotification(null,false);
                            }
                            // Per-task setting, where a missing value defaults to 0. Only the
                            // value 1 triggers AppInstallHandler.
                            boolean showNotification = SettingsProvider.get(downloadInfo.getId()).getInt(xorDecodeB("").intern(), 0) == 1;
                            if (showNotification) {
                                AppInstallHandler.getInstance().onAppInstalled(downloadInfo, packageName);
                            }
                            // Waits 1000 ms on the main thread, then moves back to the executor so
                            // the file deletion stays off the main thread. Files are deleted only
                            // if the task reports isDownloaded, and any failure is printed.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DownloadManager.getDefaultExecutor().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (downloadInfo.isDownloaded()) {
                                                    DownloadUtils2.deleteDownloadFiles(downloadInfo);
                                                }
                                            } catch (Throwable t) {
                                                t.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }, 1000L);
                            // Stops the search so that at most one task per broadcast gets
                            // callbacks and cleanup.
                            break;
                        }
                    }
                }
            });
        }
    }

    // Decodes an obfuscated string literal.
    private static String xorDecodeA(String s) {
        // Same position-cycling scheme as xorDecodeE, with its own three XOR constants. For
        // example, index 4 gives 4 % 4 = 0 and uses the first constant.
        StringBuilder sb = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (cs[i] ^ 0x49795));
                    break;
                case 1:
                    sb.append((char) (cs[i] ^ 0x59c23e2b));
                    break;
                case 2:
                    sb.append((char) (cs[i] ^ 0x461c6cc0));
                    break;
                default:
                    sb.append((char) ~cs[i]);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Same scheme again with separate constants. Its outputs are the task-list name and the
     * per-task setting key.
     */
    private static String xorDecodeB(String s) {
        StringBuilder sb = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (cs[i] ^ 0x3f32e));
                    break;
                case 1:
                    sb.append((char) (cs[i] ^ 0x58577a7f));
                    break;
                case 2:
                    sb.append((char) (cs[i] ^ 0x44a681c0));
                    break;
                default:
                    sb.append((char) ~cs[i]);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Same index-mod-4 scheme with its own constants. Every fourth char, at indexes 3, 7, 11 and
     * so on, is complemented.
     */
    private static String xorDecodeC(String s) {
        StringBuilder sb = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (cs[i] ^ 0x28d98));
                    break;
                case 1:
                    sb.append((char) (cs[i] ^ 0x56b031bf));
                    break;
                case 2:
                    sb.append((char) (cs[i] ^ 0x7a8da409));
                    break;
                default:
                    sb.append((char) ~cs[i]);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Same scheme with a fourth set of constants. Each char cast keeps only the low 16 bits of its
     * result.
     */
    private static String xorDecodeD(String s) {
        StringBuilder sb = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (cs[i] ^ 0x3cbad));
                    break;
                case 1:
                    sb.append((char) (cs[i] ^ 0x58495f06));
                    break;
                case 2:
                    sb.append((char) (cs[i] ^ 0x11570b77));
                    break;
                default:
                    sb.append((char) ~cs[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
