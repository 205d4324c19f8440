/*
 * Runs as a short-lived started Service that acts on intents carrying a download id, then stops
 * itself. onStartCommand passes each intent to handleIntent, which reads the id and a click type,
 * looks up the task's DownloadInfo and listeners, and dispatches on the action. Three actions go
 * to handleTaskAction, which opens the delete screen, installs or removes the task, or refreshes
 * its notification. One action installs, pauses, deletes or cancels the task by click type and
 * status, and two actions pause tasks on a background executor. Install and pause paths report
 * event codes to the secondary DownloadInstallListener and to the per-task
 * DownloadStatusListener2. Action names, extra keys and setting keys all pass through a
 * per-position character transform before use.
 */
package com.ss.android.socialbase.appdownloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.ss.android.socialbase.appdownloader.view.DownloadTaskDeleteActivity;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.ss.android.socialbase.downloader.downloader.DownloadManager2;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationItem;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.umeng.download.pro.DownloadInfo;
import com.umeng.download.pro.DownloadInstallListener;
import com.umeng.download.pro.DownloadLogger;
import com.umeng.download.pro.DownloadStatusListener2;
import com.umeng.download.pro.DownloadUtils2;
import com.umeng.download.pro.PackageInfoReader;
import com.umeng.download.pro.SettingsProvider;
import com.umeng.download.pro.StatusChecker;
import com.umeng.download.pro.Verifier;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * app 下载安装相关的帮助 service
 */

public class DownloadHandlerService extends Service {

    /**
     * Tag passed to DownloadLogger when onStartCommand logs in debug mode.
     */
    private static final String logTag = "";
    /** The key under which the delete action hands DownloadTaskDeleteActivity its task id. */
    public static final String EXTRA_DOWNLOAD_ID = decodeString("").intern();

    /**
     * Returns true only on the status -3 install path and on the pause-tasks path. A null intent,
     * an empty action, missing task info, status 0 or an unmatched action all return false, and
     * the other branches also fall through to false.
     */
    private boolean handleIntent(Intent intent) {
        if (intent == null) return false;
        String action = intent.getAction();
        if(TextUtils.isEmpty(action)) return false;
        DownloadInstallListener clickListener = AppDownloadManager.getInstance().getSecondaryListener();
        // Both extras default to 0 when absent, so an intent without an id looks up task 0 and one
        // without a click type reaches the status-based fallback below.
        int id = intent.getIntExtra(decodeString("").intern(), 0);
        int clickType = intent.getIntExtra(decodeString("").intern(), 0);
        // Looked up once here and shared by every branch, so a listener registered after this line
        // is not seen for this intent.
        DownloadStatusListener2 downloadTaskDetailListener = DownloadManager2.getInstance(this).getTaskDetail(id);

        if (action.equals(decodeString("").intern()) || action.equals(decodeString("").intern())
                || action.equals(decodeString("").intern())) {
            // handleTaskAction reads the action again and does its own dispatch. For one of these
            // three actions this method additionally refreshes the task's download time and
            // reports event 7.
            handleTaskAction(this, intent);
            if (action.equals(decodeString("").intern())) {
                DownloadInfo info = DownloadManager2.getInstance(this).getTaskInfo(id);
                if (info != null) {
                    // Called before either listener reads getRealDownloadTime, so the reported
                    // time comes after this update.
                    info.updateDownloadTime();
                    if (clickListener != null) {
                        clickListener.onEvent(id, 7, "", info.getStatus(), info.getRealDownloadTime());
                    }
                    if (downloadTaskDetailListener != null) {
                        downloadTaskDetailListener.onIdentity(7, info, "", "");
                    }
                }
            }

        } else if (action.equals(decodeString("").intern())) {
            DownloadInfo info = DownloadManager2.getInstance(this).getTaskInfo(id);
            if (info == null) return false;
            int status = info.getStatus();

            // Status 0 ends handling immediately, before any click type is considered and before
            // the notification cleanup below.
            if (status == 0) return false;

            // Status -3 takes priority over every click type: the task is installed and its
            // package reported, and the early return skips the notification cleanup at the end of
            // this branch.
            if (status == -3) {
                InstallHelper.installWithStrategy(this, id, true);
                checkInstalledPackage(clickListener, info);
                return true;
            } else if (clickType == 1 || clickType == 4) {
                if (StatusChecker.isDownloading(status)) {
                    tryAutoInstall(info);
                    DownloadManager2.getInstance(this).pauseTask(id);
                    if (clickListener != null) {
                        clickListener.onEvent(id, 5, "", info.getStatus(), info.getRealDownloadTime());
                    }
                    if (downloadTaskDetailListener != null) {
                        downloadTaskDetailListener.onIdentity(5, info, "", "");
                    }
                }
            } else if (clickType == 2) {
                // Click type 2 deletes the task whatever its status and reports event 6.
                DownloadManager2.getInstance(this).deleteTask(id);
                if (clickListener != null) {
                    clickListener.onEvent(id, 6, "", info.getStatus(), info.getRealDownloadTime());
                }
                if (downloadTaskDetailListener != null) {
                    downloadTaskDetailListener.onIdentity(6, info, "", "");
                }
            } else if (clickType == 3) {
                // Click type 3 cancels only tasks in status -1 or -4. Any other status does
                // nothing here.
                if (status == -1 || status == -4) {
                    DownloadManager2.getInstance(this).cancelTask(id);
                }
            } else {
                // Any other click type, including the default 0, lets handleDownloadStatus choose
                // the action from the task's status.
                handleDownloadStatus(info, clickListener, downloadTaskDetailListener);
            }

            // Runs after the pause, delete, cancel and fallback branches. When the task is over
            // and its setting reads 0 (the default), the notification is refreshed and then
            // removed and cancelled.
            if (info.isDownloadOver()) {
                if (SettingsProvider.get(id).getInt(decodeString("").intern(), 0) == 0) {
                    DownloadNotificationManager.getInstance().refreshTask(id);
                    DownloadNotificationManager.getInstance().removeAndCancel(id);
                }
            }
        } else if (action.equals(decodeString("").intern()) ||
                action.equals(decodeString("").intern())) {
            // The pause runs on the shared executor and this method returns true at once, so
            // onStartCommand calls stopSelf without waiting for it. Failures are printed and
            // swallowed inside the runnable.
            DownloadManager.getDefaultExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<String> arguments = new ArrayList<String>();
                        // Two decoded arguments form the list handed to pauseTasks.
                        arguments.add(decodeArgument("").intern());
                        arguments.add(decodeArgument("").intern());
                        DownloadManager2.getInstance(
                                DownloadManager.getAppContext()).pauseTasks(arguments);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                /**
                 * 解码参数字符串
                 */
                private static String decodeArgument(String s) {
                    // Maps each char by its index mod 4: indexes 0 to 2 XOR with their own key and
                    // index 3 takes the bitwise complement. The cast to char keeps only the low 16
                    // bits of each key. Example: 0x0041 at index 3 becomes 0xFFBE. Empty input
                    // gives empty output.
                    StringBuilder builder = new StringBuilder();
                    char[] cs = s.toCharArray();
                    for (int i = 0; i < cs.length; i++) {
                        switch (i % 4) {
                            case 0:
                                {
                                    builder.append((char) (cs[i] ^ 0x4f952));
                                    break;
                                }
                            case 1:
                                {
                                    builder.append((char) (cs[i] ^ 0x59e0b35c));
                                    break;
                                }
                            case 2:
                                {
                                    builder.append((char) (cs[i] ^ 0xaeb59bea));
                                    break;
                                }
                            default:
                                {
                                    builder.append((char) ~cs[i]);
                                    break;
                                }
                        }
                    }
                    return builder.toString();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * With withFile set, the task's Verifier gets the first chance through reset(info), and a true
     * result ends the call. Otherwise, including when the Verifier is absent, the info is null or
     * reset throws, installWithStrategy runs, and a result of 0 shows a short toast.
     */
    private void removeDownloadTask(Context context, int id, boolean withFile) {
        boolean handled = false;
        if (withFile) {
            Verifier notificationHandler = DownloadCenter.getInstance().getVerifier(id);
            if (notificationHandler != null) {
                try {
                    DownloadInfo info = DownloadManager2.getInstance(context).getTaskInfo(id);
                    if (info != null) {
                        handled = notificationHandler.reset(info);
                    }
                } catch (Throwable th) {
                    // A throwing Verifier is logged and treated as unhandled, so the install path
                    // still runs.
                    th.printStackTrace();
                }
            }
        }
        if (handled) {
            return;
        }
        int res = InstallHelper.installWithStrategy(context, id, true);
        if (res == 0) {
            Toast.makeText(context, decodeString("").intern(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 处理任务相关的 action
     */
    private void handleTaskAction(Context context, Intent intent) {
        String action = intent.getAction();
        try {
            // Missing extras give id 0 and a delete flag of false.
            int downloadId = intent.getIntExtra(decodeString("").intern(), 0);
            boolean isClickDelete = intent.getBooleanExtra(decodeString("").intern(), false);

            // With the delete flag set, the per-task Verifier is tried first and DownloadManager's
            // notification handler is the fallback. Only a true check(info) suppresses the delete
            // screen.
            if (decodeString("").intern().equals(action)) {
                boolean isDelete = false;
                // 清理
                if (isClickDelete) {
                    Verifier notificationHandler = DownloadCenter.getInstance().getVerifier(downloadId);
                    if (notificationHandler == null) {
                        notificationHandler = DownloadManager.getNotificationHandler();
                    }
                    if (notificationHandler != null) {
                        try {
                            DownloadInfo info = DownloadManager2.getInstance(context).getTaskInfo(downloadId);
                            if (info != null) {
                                isDelete = notificationHandler.check(info);
                            }
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                }
                // 处理用户不要求删除 或者 处理后没要求删除
                if (!isDelete) {
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                    // Service context rather than an Activity.
                    Intent newIntent = new Intent(context, DownloadTaskDeleteActivity.class);
                    newIntent.putExtra(EXTRA_DOWNLOAD_ID, downloadId);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(newIntent);
                    DownloadNotificationManager.getInstance().refreshTask(downloadId);
                }
            } else if (decodeString("").intern().equals(action)) {
                DownloadInfo downloadInfo = DownloadManager2.getInstance(this).getTaskInfo(downloadId);
                Verifier notificationHandler = DownloadCenter.getInstance().getVerifier(downloadId);
                // validate is used only when all five conditions hold: flag set, info present,
                // MIME type equal to the decoded constant, Verifier present, and
                // InstallHelper.isInstalledAtLeast true. Failing any of them leads to the
                // remove-or-install path.
                if (!isClickDelete
                        || downloadInfo == null
                        || !decodeString("").intern().equals(downloadInfo.getMimeType())
                        || notificationHandler == null
                        || !InstallHelper.isInstalledAtLeast(this, downloadInfo)) {
                    // The delete flag doubles as withFile, so the Verifier's reset is attempted
                    // only for delete clicks.
                    removeDownloadTask(context, downloadId, isClickDelete);

                    boolean deleteNotification = true;
                    DownloadInstallListener clickListener =
                            AppDownloadManager.getInstance().getSecondaryListener();
                    DownloadStatusListener2 downloadTaskDetailListener =
                            DownloadManager2.getInstance(this).getTaskDetail(downloadId);
                    // The package is reported only when some listener exists and the info is
                    // non-null.
                    if ((clickListener != null || downloadTaskDetailListener != null)
                            && downloadInfo != null) {
                        checkInstalledPackage(clickListener, downloadInfo);
                    }

                    // The default here is 1, unlike the 0 used in handleIntent. Only an explicit 0
                    // with an existing notification item keeps the notification, setting it to
                    // status -3 with its update count bumped. Every other case refreshes the task
                    // instead.
                    if (SettingsProvider.get(downloadId).getInt(
                            decodeString("").intern(), 1) == 0) {
                        DownloadNotificationItem notificationItem =
                                DownloadNotificationManager.getInstance().getNotification(downloadId);
                        if (notificationItem != null) {
                            notificationItem.incrementUpdateCount();
                            notificationItem.setStatus(-3, null, false, true);
                            deleteNotification = false;
                        }
                    }
                    if (deleteNotification) {
                        DownloadNotificationManager.getInstance().refreshTask(downloadId);
                    }
                } else {
                    notificationHandler.validate(downloadInfo);
                }
            } else if (decodeString("").intern().equals(action)) {
                // The third action only refreshes the task's notification.
                DownloadNotificationManager.getInstance().refreshTask(downloadId);
            }
        } catch (Exception e) {
            // Any exception from the lookups or the activity start is printed, and the intent is
            // dropped.
            e.printStackTrace();
        }
    }

    /**
     * 根据下载状态执行动作
     */
    private void handleDownloadStatus(DownloadInfo info, DownloadInstallListener clickListener, DownloadStatusListener2 downloadTaskDetailListener) {
        // Maps status to action. -4 and -1 cancel; -3 installs and reports the package; -2 deletes
        // and reports event 6; 1 through 5 pause, then try auto-install and report event 5; any
        // other status does nothing. Example: status 3 calls pauseTask, then tryAutoInstall, then
        // event 5.
        int id = info.getId();
        switch (info.getStatus()) {
            case -4:
            case -1:
                DownloadManager2.getInstance(this).cancelTask(id);
                break;
            case -3:
                InstallHelper.installWithStrategy(this, id, true);
                checkInstalledPackage(clickListener, info);
                break;
            case -2:
                DownloadManager2.getInstance(this).deleteTask(id);
                if (clickListener != null) {
                    clickListener.onEvent(id, 6, "", info.getStatus(), info.getRealDownloadTime());
                }
                if (downloadTaskDetailListener != null) {
                    downloadTaskDetailListener.onIdentity(6, info, "", "");
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                DownloadManager2.getInstance(this).pauseTask(id);
                tryAutoInstall(info);
                if (clickListener != null) {
                    clickListener.onEvent(id, 5, "", info.getStatus(), info.getRealDownloadTime());
                }
                if (downloadTaskDetailListener != null) {
                    downloadTaskDetailListener.onIdentity(5, info, "", "");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发送安装事件
     */
    private void checkInstalledPackage(final DownloadInstallListener clickListener, final DownloadInfo info) {
        // A null info is ignored. A missing file or a failed parse inside the runnable is logged
        // or silently skipped, never thrown to the caller.
        if (info == null) return;
        final DownloadStatusListener2 detailListener = DownloadManager2.getInstance(this).getTaskDetail(info.getId());
        // Work is queued only when at least one listener exists, since the archive read is done
        // just to report to them.
        if (clickListener != null || detailListener != null) {
            DownloadManager.getDefaultExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The archive is expected at save path plus name, and nothing is reported
                        // if that file does not exist.
                        File file = new File(info.getSavePath(), info.getName());
                        if (file.exists()) {
                            try {
                                // Stays empty when no app context is available or the archive
                                // cannot be parsed, and the event is still sent with the empty
                                // name.
                                String packageName = "";
                                Context context = DownloadManager.getAppContext();
                                if (context != null) {
                                    PackageInfo packageInfo = PackageInfoReader.getPackageArchiveInfo(context, file, InstallHelper.getInstallFlags());
                                    if (packageInfo != null) {
                                        packageName = packageInfo.packageName;
                                    }
                                }
                                if (clickListener != null) {
                                    // Always reports status -3 here, not the current status of the
                                    // info.
                                    clickListener.onEvent(info.getId(), 3, packageName, -3, info.getRealDownloadTime());
                                }
                                if (detailListener != null) {
                                    detailListener.onIdentity(3, info, packageName, "");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                /**
                 * 解码名称字符串
                 */
                private static String decodeName(String s) {
                    // Uses the same per-index scheme as decodeArgument, with its own three XOR
                    // keys and a complement at index 3.
                    StringBuilder builder = new StringBuilder();
                    char[] cs = s.toCharArray();
                    for (int i = 0; i < cs.length; i++) {
                        switch (i % 4) {
                            case 0:
                                {
                                    builder.append((char) (cs[i] ^ 0x3b997));
                                    break;
                                }
                            case 1:
                                {
                                    builder.append((char) (cs[i] ^ 0x584776a7));
                                    break;
                                }
                            case 2:
                                {
                                    builder.append((char) (cs[i] ^ 0xe524445));
                                    break;
                                }
                            default:
                                {
                                    builder.append((char) ~cs[i]);
                                    break;
                                }
                        }
                    }
                    return builder.toString();
                }
            });
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handles the intent synchronously on the main thread and then stops the service. Work
        // queued to the executor continues after stopSelf.
        super.onStartCommand(intent, flags, startId);
        if (DownloadLogger.isDebugEnabled()) {
            DownloadLogger.debug(logTag, decodeString("").intern());
        }
        // The boolean result is not used; the service stops either way.
        handleIntent(intent);
        stopSelf();
        // START_NOT_STICKY keeps the system from restarting the service with a null intent after
        // it is killed.
        return START_NOT_STICKY;
    }

    /**
     * Marks the state completed only when Wi-Fi is connected and the task has a retry scheduled;
     * otherwise it leaves the info untouched.
     */
    private void tryAutoInstall(DownloadInfo info) {
        if (DownloadUtils2.isWifiConnected(getApplicationContext())
                    && info.isRetryScheduled()) {
            info.markSpStateCompleted();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers this service with DownloadManager in onCreate, which the lifecycle runs before
        // any onStartCommand.
        DownloadManager.setContext(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is unsupported, so the service works only when started.
        return null;
    }

    /**
     * 解码字符串
     */
    private static String decodeString(String s) {
        // Used for every decoded constant in this class. It follows the same index-mod-4 XOR and
        // complement scheme as the nested decoders, with keys truncated to 16 bits by the char
        // cast.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x50058));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x59e19481));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0xb030d067));
                        break;
                    }
                default:
                    {
                        builder.append((char) ~cs[i]);
                        break;
                    }
            }
        }
        return builder.toString();
    }
}
