/*
 * Extends the notification download listener so that notification updates are filtered, and on
 * success it may start an install and report the resulting package name. Each lifecycle callback
 * passes the event to the parent only when InstallHelper.isJsonDisabled returns false for the
 * task's extra. onSuccess and onFailure also require the task's notification flag and a non-null
 * context. On success, an InstallInterceptor may be given the task first and resume the flow
 * through InstallAction.proceed; otherwise updateNotification runs at once. updateNotification
 * decides whether to call installWithStrategy, then on the IO executor reads the archive's package
 * info and passes the package name to up to two listeners.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.io.File;

public class InstallNotifyHandler extends NotificationDownloadListener {

    /**
     * Set to the application context when one is available, so the handler does not hold an
     * Activity. It can still be null if DownloadManager.getAppContext returns null, and onSuccess
     * and createNotification check for that.
     */
    private Context context;

    /**
     * Set only by the single-argument constructor. When it is non-null, createNotification returns
     * it instead of building a new one.
     */
    private com.ss.android.socialbase.downloader.notification.DownloadNotificationItem notification;

    /**
     * notifyId and the four strings below are used only when createNotification builds a
     * DownloadNotification.
     */
    private int notifyId;
    private String title;
    private String content;
    private String ticker;
    private String channel;

    @Override
    public void onSuccess(final DownloadInfo taskInfo) {
        if (taskInfo != null && context != null) {
            // True only when the MIME type is non-empty and equals a fixed string produced by
            // decodeHandlerString.
            final boolean flagStrategy = !TextUtils.isEmpty(taskInfo.getMimeType()) && taskInfo.getMimeType().equals(decodeHandlerString("").intern());
            // Holds isInstallAllowed's result. Because of the &&, that method is only called when
            // flagStrategy is true; otherwise this is false.
            final boolean hasDenied = flagStrategy && isInstallAllowed(taskInfo.getId());
            boolean isUnknownSourcePermissionIntercept = false;
            final InstallInterceptor installInterceptor = com.ss.android.socialbase.appdownloader.AppDownloadManager.getInstance().getInstallInterceptor();
            // The interceptor is consulted only if one is registered with AppDownloadManager.
            if (installInterceptor != null && installInterceptor.shouldIntercept(taskInfo)) {
                isUnknownSourcePermissionIntercept = true;
            }

            // The task goes to the interceptor only when all three hold: it asked to intercept,
            // flagStrategy is true, and isInstallAllowed returned false. In that case the
            // notification and install work wait until the interceptor calls proceed, and they
            // never happen if it does not. Every other case runs updateNotification synchronously
            // here.
            if (isUnknownSourcePermissionIntercept && flagStrategy && !hasDenied) {
                installInterceptor.intercept(taskInfo, new InstallAction() {
                    @Override
                    public void proceed() {
                        updateNotification(taskInfo);
                    }

                    // Maps each char by index modulo 4, using the same XOR-or-complement scheme as
                    // the other helpers in this file with its own constants.
                    private static String decodeActionString(String x) {
                        StringBuilder builder = new StringBuilder();
                        char[] chars = x.toCharArray();
                        for (int i = 0; i < chars.length; i++) {
                            switch (i % 4) {
                                case 0:
                                    builder.append((char) (chars[i] ^ 0x49291));
                                    break;
                                case 1:
                                    builder.append((char) (chars[i] ^ 0x58904563));
                                    break;
                                case 2:
                                    builder.append((char) (chars[i] ^ 0xef68371c));
                                    break;
                                default:
                                    builder.append((char) ~chars[i]);
                                    break;
                            }
                        }
                        return builder.toString();
                    }
                });
            } else {
                updateNotification(taskInfo);
            }
        }
    }

    private void updateNotification(final DownloadInfo taskInfo) {
        // Only the notification depends on this check. The install decision and the listener
        // reporting below run either way.
        if (taskInfo.isShowNotification() && (!com.ss.android.socialbase.appdownloader.InstallHelper.isJsonDisabled(taskInfo.getExtra()))) {
            super.onSuccess(taskInfo);
        }

        // 0 when the file is not eligible for an install attempt and the setting does not force one
        final int isAutoInstall = ((taskInfo.isAutoResumed() && !taskInfo.isShowNotificationForNetworkResumed()) || com.ss.android.socialbase.appdownloader.InstallHelper.parseBooleanFlag(taskInfo.getExtra())
            || TextUtils.isEmpty(taskInfo.getMimeType()) || !taskInfo.getMimeType().equals(decodeHandlerString("").intern()))
            && SettingsProvider.get(taskInfo.getId()).getInt(decodeHandlerString("").intern(), 0) != 1
            ? 0 : 1;

        // Example: with an empty MIME type and a stored setting of 0, the existing condition gives
        // isAutoInstall 0, so flagSetup is 2 and installWithStrategy is not called. A setting of 1
        // makes isAutoInstall 1 whatever the other flags are. Otherwise flagSetup holds whatever
        // installWithStrategy returns.
        final int flagSetup = isAutoInstall != 0
                ? com.ss.android.socialbase.appdownloader.InstallHelper.installWithStrategy(context, taskInfo.getId(), false) : 2;

        // Moved to the IO executor because it checks for the file and parses the archive, which
        // should not block the callback thread.
        com.ss.android.socialbase.downloader.downloader.DownloadManager.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                DownloadInstallListener secondaryInstallListener = com.ss.android.socialbase.appdownloader.AppDownloadManager.getInstance().getSecondaryListener();
                DownloadStatusListener2 taskDetail = com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(context).getTaskDetail(taskInfo.getId());
                // When neither listener is present, nothing is read from disk.
                if (secondaryInstallListener != null || taskDetail != null) {
                    // The archive is looked up as savePath/name. If that file is missing, no
                    // listener is told anything.
                    File file = new File(taskInfo.getSavePath(), taskInfo.getName());
                    if (file.exists()) {
                        try {
                            PackageInfo packageInfo = PackageInfoReader.getPackageArchiveInfo(context, file, com.ss.android.socialbase.appdownloader.InstallHelper.getInstallFlags());
                            if (packageInfo != null) {
                                // Uses the task's own package name only when flagSetup is not 1
                                // and that name is non-empty. For example, flagSetup 2 with a task
                                // package name set gives the task's name, while flagSetup 1 always
                                // gives the name read from the archive.
                                String packageName = flagSetup != 1 && !TextUtils.isEmpty(taskInfo.getPackageName()) ? taskInfo.getPackageName() : packageInfo.packageName;
                                if (secondaryInstallListener != null) {
                                    secondaryInstallListener.onInstallStatusChanged(taskInfo.getId(), 1, packageName, -3, taskInfo.getExtra());
                                }
                                if (taskDetail != null) {
                                    taskDetail.onIdentity(1, taskInfo, packageName, "");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Same per-position XOR-or-complement scheme with its own constants.
            private static String decodeInstallName(String x) {
                StringBuilder builder = new StringBuilder();
                char[] chars = x.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            builder.append((char) (chars[i] ^ 0x50737));
                            break;
                        case 1:
                            builder.append((char) (chars[i] ^ 0x59e27540));
                            break;
                        case 2:
                            builder.append((char) (chars[i] ^ 0xd58214ec));
                            break;
                        default:
                            builder.append((char) ~chars[i]);
                            break;
                    }
                }
                return builder.toString();
            }
        });
    }

    /**
     * Returns true only if three things hold: the stored setting, which defaults to 1 when absent,
     * is not 1; one of the two RomDetector2 checks matches; and ServiceChecker reports the named
     * service as exported. A task with no stored setting therefore gets false.
     */
    private boolean isInstallAllowed(int downloadId) {
        if (SettingsProvider.get(downloadId).getInt(decodeHandlerString("").intern(), 1) == 1) {
            return false;
        } else {
            if (!RomDetector2.matchesRomC() && !RomDetector2.matchesRomE()) {
                return false;
            } else {
                return ServiceChecker.isServiceExported(context, decodeHandlerString("").intern(), decodeHandlerString("").intern());
            }
        }
    }

    @Override
    public void onFailure(DownloadInfo taskInfo, DownloadException e) {
        // Failures follow the same gating as the notification part of success: a context, the
        // task's notification flag, and the extra not disabling it.
        if (taskInfo != null && context != null) {
            if (taskInfo.isShowNotification() && (!com.ss.android.socialbase.appdownloader.InstallHelper.isJsonDisabled(taskInfo.getExtra()))) {
                super.onFailure(taskInfo, e);
            }
        }
    }

    /**
     * Unlike success and failure, pause, start, progress and ready events check only the extra.
     * They need neither a context nor the task's notification flag.
     */
    @Override
    public void onPaused(DownloadInfo taskInfo) {
        if (taskInfo != null) {
            if (!com.ss.android.socialbase.appdownloader.InstallHelper.isJsonDisabled(taskInfo.getExtra())) {
                super.onPaused(taskInfo);
            }
        }
    }

    @Override
    public void onStart(DownloadInfo taskInfo) {
        if (taskInfo != null) {
            if (!com.ss.android.socialbase.appdownloader.InstallHelper.isJsonDisabled(taskInfo.getExtra())) {
                super.onStart(taskInfo);
            }
        }
    }

    @Override
    public void onProgress(DownloadInfo taskInfo) {
        if (taskInfo != null) {
            if (!com.ss.android.socialbase.appdownloader.InstallHelper.isJsonDisabled(taskInfo.getExtra())) {
                super.onProgress(taskInfo);
            }
        }
    }

    @Override
    public void onReady(DownloadInfo taskInfo) {
        if (taskInfo != null) {
            if (!com.ss.android.socialbase.appdownloader.InstallHelper.isJsonDisabled(taskInfo.getExtra())) {
                super.onReady(taskInfo);
            }
        }
    }

    /**
     * A null context falls back to DownloadManager's application context.
     */
    public InstallNotifyHandler(Context context, int id, String title, String content, String channel, String ticker){
        if (context != null) {
            this.context = context.getApplicationContext();
        } else {
            this.context = com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext();
        }
        notifyId = id;
        this.title = title;
        this.content = content;
        this.ticker = ticker;
        this.channel = channel;
    }

    @Override
    public com.ss.android.socialbase.downloader.notification.DownloadNotificationItem createNotification() {
        // Returns the injected notification when there is one, and null when there is neither a
        // notification nor a context. Otherwise it builds a new DownloadNotification on every call
        // without storing it.
        if (notification != null || context == null) {
            return notification;
        } else {
            return new DownloadNotification(context, notifyId, title, content, channel, ticker);
        }
    }

    /**
     * This constructor leaves notifyId at 0 and the strings null, so createNotification always
     * returns the notification passed in here.
     */
    public InstallNotifyHandler(com.ss.android.socialbase.downloader.notification.DownloadNotificationItem notification) {
        this.context = com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext();
        this.notification = notification;
    }

    // XOR-decodes an obfuscated string
    private static String decodeHandlerString(String x) {
        StringBuilder builder = new StringBuilder();
        char[] chars = x.toCharArray();
        // Cycles four rules by index: XOR with one of three ints cast to char, or bitwise
        // complement at every fourth position.
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x332d7));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x5811715c));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xec264cd6));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
