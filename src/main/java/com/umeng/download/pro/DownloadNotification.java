/*
 * Builds and posts a custom-layout notification for one download task, on top of a base item that
 * supplies the id, status, byte counts, tag and start time. updateNotification calls
 * buildNotification, which maps the raw task status to a display code and chooses the icon,
 * intents, ongoing and auto-cancel behaviour and texts. It fills a RemoteViews layout and attaches
 * it as the notification's content view, and postNotification then publishes the result. Per-task
 * integers from SettingsProvider switch grouping, tinting, the progress view variant and retry
 * wording. Every PendingIntent created here targets DownloadHandlerService and uses the task id as
 * its request code.
 */
package com.umeng.download.pro;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.ss.android.socialbase.appdownloader.DownloadHandlerService;

/**
 * One instance serves one download id, and it is rebuilt from scratch on every update call.
 */
public class DownloadNotification extends com.ss.android.socialbase.downloader.notification.DownloadNotificationItem {

    /**
     * Holds the application context taken in the constructor, so the item does not keep a caller's
     * Activity alive.
     */
    private final Context context;

    private final Resources resources;
    /**
     * Set by the constructor and replaced whenever bindTaskInfo runs.
     */
    private String title;

    private String savePath;

    /**
     * Read only by InstallHelper.isExpectedType, which decides whether the cancel button is shown
     * in the display codes 1, 4 and 2.
     */
    private String packageName;


    /**
     * The id and channelId go to the base item, which later returns the id through getId() as the
     * task id used for settings lookups and intent request codes.
     */
    public DownloadNotification(Context context, int id, String channelId, String title, String savePath, String packageName) {
        super(id, channelId);
        this.title = title;
        this.savePath = savePath;
        this.packageName = packageName;
        // A null context throws NullPointerException here, and resources must be read after the
        // application context has been taken.
        this.context = context.getApplicationContext();
        this.resources = this.context.getResources();
    }


    // 按位置轮换异或/取反，还原混淆字符串
    private static String decryptString(String encrypted) {
        // Each char is transformed by its index modulo 4: indexes 0, 1 and 2 are XORed with their
        // own fixed constant and index 3 is bitwise inverted. The cast to char keeps only the low
        // 16 bits of each int result, so only those bits of the constants affect the output.
        char[] chars = encrypted.toCharArray();
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            // For example, index 6 gives 6 % 4 = 2 and takes the third constant, while index 7
            // falls to the default case and is inverted.
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x3f75c));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x5857f242));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0x44d130e2));
                    break;
                default:
                    // The char is promoted to int for the inversion, and the cast truncates it
                    // back to 16 bits.
                    result.append((char) ~chars[i]);
                    break;
            }
        }
        return result.toString();
    }




    @Override
    public void bindTaskInfo(DownloadInfo downloadInfo) {
        // The base state is updated first, so that getters used during later builds already
        // reflect the new DownloadInfo.
        super.bindTaskInfo(downloadInfo);
        // These three fields are overwritten from the bound DownloadInfo, and packageName then
        // feeds the cancel-button check.
        this.title = downloadInfo.getSavePath();
        this.savePath = downloadInfo.getName();
        this.packageName = downloadInfo.getMimeType();
    }

    @Override
    public void updateNotification(DownloadException retryException, boolean isSilent) {
        // The field is final and set in the constructor, so this guard only stops the build when
        // that value is null.
        if (context == null) {
            return;
        }
        try {
            // buildNotification returns null for a status that maps to 0, and that null is stored
            // and passed to postNotification unchanged.
            this.notification = buildNotification(retryException, isSilent);
            postNotification(this.notification);
        } catch (Exception e) {
            // Any exception from building or posting is printed and swallowed, so a failed refresh
            // never reaches the caller.
            e.printStackTrace();
        }
    }

    /**
     * Display codes 1 and 4 use the progress layout, 2 shows sizes without a progress bar, and 3
     * handles raw statuses -1, -4 and -3. Code 0 aborts with null.
     */
    private Notification buildNotification(DownloadException exception, boolean isSilent) {
        int status = getStatus();
        // Assigned in every branch below, it decides both FLAG_ONGOING_EVENT and the value passed
        // to setFinished at the end.
        boolean isOngoing;

        // 状态码转换
        int statusCode = com.ss.android.socialbase.appdownloader.InstallHelper.mapStatusCode(status);
        if (statusCode == 0) {
            return null;
        }

        // 创建 Builder
        Notification.Builder builder = createBuilder();
        // Using the task start time instead of the current time keeps the timestamp the same
        // across repeated updates.
        builder.setWhen(getStartTime());

        int taskId = getId();
        SettingsProvider settings = SettingsProvider.get(taskId);

        // Notification grouping needs API 24. Here it is enabled only when the per-task setting
        // equals 1, and its default is 0.
        if (Build.VERSION.SDK_INT >= 24) {
            if (settings.getInt(DownloadNotification.decryptString("").intern(), 0) == 1) {
                String groupKey = DownloadNotification.decryptString("").intern();
                builder.setGroup(groupKey);
                builder.setGroupSummary(false);
            }
        }

        // 状态图标
        int iconRes = getStatusIconResId(statusCode);
        // An icon id of 0 means the code has no icon, so the small icon is left unset.
        if (iconRes != 0) {
            builder.setSmallIcon(iconRes);
        }

        // 根据状态配置通知
        if (statusCode == 1 || statusCode == 4 || statusCode == 2) {
            String action = DownloadNotification.decryptString("").intern();
            builder.setContentIntent(createPendingIntent(action, statusCode, taskId));
            builder.setOngoing(statusCode == 1 || statusCode == 4);
            builder.setAutoCancel(false);
            isOngoing = true;
        } else if (statusCode == 3) {
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            String action;
            if (status != -1 && status != -4) {
                action = DownloadNotification.decryptString("").intern();
                // Example: status -3 with the setting at 0 and an update count of 0 gives an
                // ongoing notification without auto-cancel. Once the count is above 0, it becomes
                // dismissable.
                if (status == -3 && settings.getInt(DownloadNotification.decryptString("").intern(), 1) == 0) {
                    builder.setAutoCancel(false);
                    if (getUpdateCount() > 0) {
                        builder.setOngoing(false);
                        isOngoing = false;
                    } else {
                        builder.setOngoing(true);
                        isOngoing = true;
                    }
                } else {
                    isOngoing = false;
                }
            } else {
                action = DownloadNotification.decryptString("").intern();
                isOngoing = false;
            }
            // The content and delete intents share the request code taskId with
            // FLAG_UPDATE_CURRENT. An intent that matches an earlier one on action and component
            // therefore refreshes that one's extras instead of creating a new PendingIntent.
            builder.setContentIntent(createPendingIntent(action, statusCode, taskId));
            builder.setDeleteIntent(createPendingIntent(DownloadNotification.decryptString("").intern(), statusCode, taskId));
        } else {
            // Any other non-zero code keeps its default builder settings but is still flagged as
            // ongoing.
            isOngoing = true;
        }

        // 计算进度百分比
        long current = getCurrentBytes();
        long total = getTotalBytes();
        int percent = 0;
        // Percent is computed only for codes 1 and 4. The total > 0 check prevents division by
        // zero, and long arithmetic avoids overflow, e.g. 2,500,000 * 100 / 10,000,000 = 25.
        if ((statusCode == 1 || statusCode == 4) && total > 0) {
            percent = (int) (current * 100 / total);
        }

        // 标题
        String contentTitle = getTag();
        // An empty tag falls back to a string resource looked up by name.
        if (TextUtils.isEmpty(contentTitle)) {
            int titleRes = com.ss.android.socialbase.appdownloader.ResourceHelper.getStringId(DownloadNotification.decryptString("").intern());
            contentTitle = resources.getString(titleRes);
        }

        // 初始化主通知 RemoteViews
        RemoteViews remoteViews = createRemoteViews();

        // The cancel button's intent carries the tag, the task id and the display code, and its
        // PendingIntent reuses taskId as the request code.
        Intent cancelIntent = new Intent(context, DownloadHandlerService.class);
        cancelIntent.setAction(DownloadNotification.decryptString("").intern());
        cancelIntent.putExtra(DownloadNotification.decryptString("").intern(), getTag());
        cancelIntent.putExtra(DownloadNotification.decryptString("").intern(), taskId);
        cancelIntent.putExtra(DownloadNotification.decryptString("").intern(), statusCode);
        int cancelId = com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeK();
        remoteViews.setOnClickPendingIntent(cancelId, PendingIntent.getService(context, taskId, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // When the setting equals 1, the cancel view gets a tint value through setInt and white
        // text.
        if (SettingsProvider.get(taskId).getIntOrZero(DownloadNotification.decryptString("").intern()) == 1) {
            int tintFrom = com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeS();
            remoteViews.setInt(cancelId, DownloadNotification.decryptString("").intern(), tintFrom);
            remoteViews.setTextColor(cancelId, Color.WHITE);
        }

        remoteViews.setTextViewText(com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeM(), contentTitle);

        // 进度视图
        int progressId = getProgressViewId(taskId);
        remoteViews.setViewVisibility(progressId, View.VISIBLE);
        // isSilent is passed as the indeterminate argument, so a silent update shows an
        // indeterminate bar instead of the percent.
        remoteViews.setProgressBar(progressId, 100, percent, isSilent);

        int iconId = com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeL();
        if (iconRes != 0) {
            remoteViews.setImageViewResource(iconId, iconRes);
        }

        // When this setting is 1, a cached bitmap for the task replaces the icon resource, with 0
        // written to the view through setInt. Without a cached bitmap, the tint value is applied
        // instead.
        if (SettingsProvider.get(taskId).getIntOrZero(DownloadNotification.decryptString("").intern()) == 1) {
            Bitmap cachedBitmap = BitmapCache.getInstance().getBitmap(taskId);
            if (cachedBitmap != null) {
                remoteViews.setInt(iconId, DownloadNotification.decryptString("").intern(), 0);
                remoteViews.setImageViewBitmap(iconId, cachedBitmap);
            } else {
                int tintFrom = com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeS();
                remoteViews.setInt(iconId, DownloadNotification.decryptString("").intern(), tintFrom);
            }
        }

        // The texts start empty, so codes without a branch below write blank strings into the text
        // views.
        String foldInfo = "";
        String infoText = "";
        String buttonText = "";

        if (statusCode == 1 || statusCode == 4) {
            // The size line joins the formatted current and total byte counts with a separator
            // string.
            foldInfo = com.ss.android.socialbase.appdownloader.InstallHelper.formatSize(getCurrentBytes()) +
                    DownloadNotification.decryptString("").intern() + com.ss.android.socialbase.appdownloader.InstallHelper.formatSize(getTotalBytes());

            int statusTextRes;
            if (statusCode == 1) {
                // Raw status 11 selects a different status string within code 1.
                if (getStatus() == 11) {
                    statusTextRes = com.ss.android.socialbase.appdownloader.ResourceHelper.getStringId(DownloadNotification.decryptString("").intern());
                } else {
                    statusTextRes = com.ss.android.socialbase.appdownloader.ResourceHelper.getStringId(DownloadNotification.decryptString("").intern());
                }
            } else {
                statusTextRes = com.ss.android.socialbase.appdownloader.ResourceHelper.getStringId(DownloadNotification.decryptString("").intern());
            }
            infoText = context.getResources().getString(statusTextRes);

            int cancelTextRes = com.ss.android.socialbase.appdownloader.ResourceHelper.getStringId(DownloadNotification.decryptString("").intern());
            buttonText = context.getResources().getString(cancelTextRes);

            // 切换视图
            remoteViews.setViewVisibility(getProgressViewId(taskId), View.VISIBLE);
            remoteViews.setViewVisibility(com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeI(), View.GONE);
            remoteViews.setViewVisibility(com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeJ(), View.VISIBLE);

            int cancelBtnId = com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeK();
            // The cancel button is hidden when packageName passes isExpectedType and shown
            // otherwise.
            if (com.ss.android.socialbase.appdownloader.InstallHelper.isExpectedType(packageName)) {
                remoteViews.setViewVisibility(cancelBtnId, View.GONE);
            } else {
                remoteViews.setViewVisibility(cancelBtnId, View.VISIBLE);
            }
        } else if (statusCode == 3) {
            // The task info may be null, and each use below checks for that.
            DownloadInfo taskInfo = com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext()).getTaskInfo(taskId);

            if (getStatus() == -1 || getStatus() == -4) {
                foldInfo = "";
                remoteViews.setViewVisibility(com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeO(), View.GONE);

                // Error code 1006 is checked before the retry test, so it wins when both would
                // match.
                if (exception != null && exception.getErrorCode() == 1006) {
                    int errorTextRes = com.ss.android.socialbase.appdownloader.ResourceHelper.getStringId(DownloadNotification.decryptString("").intern());
                    infoText = context.getResources().getString(errorTextRes);
                } else if (isRetryState(exception, settings, taskInfo)) {
                    // When retry applies, a resumable task selects the first string and any other
                    // task the second.
                    int retryTextRes = taskInfo != null && taskInfo.isResumable()
                            ? com.ss.android.socialbase.appdownloader.ResourceHelper.getStringId(DownloadNotification.decryptString("").intern())
                            : com.ss.android.socialbase.appdownloader.ResourceHelper.getStringId(DownloadNotification.decryptString("").intern());
                    infoText = context.getResources().getString(retryTextRes);
                } else {
                    int pauseTextRes = com.ss.android.socialbase.appdownloader.ResourceHelper.getStringId(DownloadNotification.decryptString("").intern());
                    infoText = context.getResources().getString(pauseTextRes);
                }

                int continueTextRes = com.ss.android.socialbase.appdownloader.ResourceHelper.getStringId(DownloadNotification.decryptString("").intern());
                buttonText = context.getResources().getString(continueTextRes);
            } else if (getStatus() == -3) {
                // For raw status -3, only the total size is shown. The message depends on whether
                // the task's MIME type equals a fixed string.
                foldInfo = com.ss.android.socialbase.appdownloader.InstallHelper.formatSize(getTotalBytes());

                int infoTextRes;
                if (taskInfo != null && !TextUtils.isEmpty(taskInfo.getMimeType()) &&
                        taskInfo.getMimeType().equals(DownloadNotification.decryptString("").intern())) {
                    // isInstalledAtLeast chooses between two messages, and the chosen one also
                    // becomes the builder's content text.
                    infoTextRes = com.ss.android.socialbase.appdownloader.InstallHelper.isInstalledAtLeast(context, taskInfo) ?
                            com.ss.android.socialbase.appdownloader.ResourceHelper.getStringId(DownloadNotification.decryptString("").intern()) :
                            com.ss.android.socialbase.appdownloader.ResourceHelper.getStringId(DownloadNotification.decryptString("").intern());
                    builder.setContentText((CharSequence) resources.getString(infoTextRes));
                } else {
                    infoTextRes = com.ss.android.socialbase.appdownloader.ResourceHelper.getStringId(DownloadNotification.decryptString("").intern());
                    // A registered verifier for this task replaces the default message resource.
                    if (com.ss.android.socialbase.downloader.downloader.DownloadCenter.getInstance().getVerifier(taskId) != null) {
                        infoTextRes = com.ss.android.socialbase.appdownloader.ResourceHelper.getStringId(DownloadNotification.decryptString("").intern());
                    }
                    builder.setContentText((CharSequence) resources.getString(infoTextRes));
                }
                infoText = context.getResources().getString(infoTextRes);

                int continueTextRes = com.ss.android.socialbase.appdownloader.ResourceHelper.getStringId(DownloadNotification.decryptString("").intern());
                buttonText = context.getResources().getString(continueTextRes);
            }

            // 切换视图
            remoteViews.setViewVisibility(getProgressViewId(taskId), View.GONE);
            remoteViews.setViewVisibility(com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeI(), View.VISIBLE);
            remoteViews.setViewVisibility(com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeJ(), View.GONE);
            remoteViews.setViewVisibility(com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeK(), View.GONE);
        } else if (statusCode == 2) {
            // Code 2 shows sizes and a status text but hides the progress bar.
            foldInfo = com.ss.android.socialbase.appdownloader.InstallHelper.formatSize(getCurrentBytes()) +
                    DownloadNotification.decryptString("").intern() + com.ss.android.socialbase.appdownloader.InstallHelper.formatSize(getTotalBytes());

            int statusTextRes = com.ss.android.socialbase.appdownloader.ResourceHelper.getStringId(DownloadNotification.decryptString("").intern());
            infoText = context.getResources().getString(statusTextRes);

            int buttonTextRes = com.ss.android.socialbase.appdownloader.ResourceHelper.getStringId(DownloadNotification.decryptString("").intern());
            buttonText = context.getResources().getString(buttonTextRes);

            // 切换视图
            remoteViews.setViewVisibility(getProgressViewId(taskId), View.GONE);
            remoteViews.setViewVisibility(com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeI(), View.GONE);
            remoteViews.setViewVisibility(com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeJ(), View.VISIBLE);

            int cancelBtnId = com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeK();
            if (com.ss.android.socialbase.appdownloader.InstallHelper.isExpectedType(packageName)) {
                remoteViews.setViewVisibility(cancelBtnId, View.GONE);
            } else {
                remoteViews.setViewVisibility(cancelBtnId, View.VISIBLE);
            }
        }

        // 设置文本
        remoteViews.setTextViewText(com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeN(), foldInfo);
        remoteViews.setTextViewText(com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeP(), infoText);
        remoteViews.setTextViewText(com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeO(), foldInfo);
        remoteViews.setTextViewText(com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeQ(), infoText);
        // The button label is written to the same view id that the cancel PendingIntent is
        // attached to.
        remoteViews.setTextViewText(com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeK(), buttonText);

        // contentView is assigned after build(), which replaces any layout the builder produced
        // with the custom RemoteViews.
        Notification notification = builder.build();
        if (isOngoing) {
            notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
            // setFinished always receives the same value as isOngoing.
            setFinished(true);
        } else {
            setFinished(false);
        }

        notification.contentView = remoteViews;

        return notification;
    }

    /**
     * Each display code maps to one small icon, shared by codes 1 and 4. Any other code returns 0,
     * and callers then skip setting an icon.
     */
    private int getStatusIconResId(int statusCode) {
        if (statusCode == 1 || statusCode == 4) {
            return com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeT();
        } else if (statusCode == 2) {
            return com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeU();
        } else if (statusCode == 3) {
            return com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeV();
        }
        return 0;
    }

    /**
     * The setting is read again on each call, and both branches return one of two progress view
     * ids.
     */
    private int getProgressViewId(int taskId) {
        if (SettingsProvider.get(taskId).getIntOrZero(DownloadNotification.decryptString("").intern()) == 1) {
            return com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeH();
        } else {
            return com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeG();
        }
    }

    /**
     * Below API 26, the builder is made without a channel. From API 26, an empty configured
     * channel id is replaced by one from ensureNotificationChannel.
     */
    private Notification.Builder createBuilder() {
        Notification.Builder builder;
        String channelId = com.ss.android.socialbase.appdownloader.AppDownloadManager.getInstance().getNotificationChannelId();

        if (Build.VERSION.SDK_INT < 26) {
            builder = new Notification.Builder(context);
        } else {
            if (TextUtils.isEmpty(channelId)) {
                channelId = com.ss.android.socialbase.appdownloader.InstallHelper.ensureNotificationChannel(context);
            }
            try {
                // A configured builder factory takes precedence over the platform constructor.
                if (com.ss.android.socialbase.appdownloader.AppDownloadManager.getInstance().getNotificationBuilderFactory() != null) {
                    builder = com.ss.android.socialbase.appdownloader.AppDownloadManager.getInstance().getNotificationBuilderFactory().create(context, channelId);
                } else {
                    builder = new Notification.Builder(context, channelId);
                }
            } catch (NoSuchMethodError e) {
                // A NoSuchMethodError from the channel constructor falls back to the constructor
                // without a channel.
                builder = new Notification.Builder(context);
            }
        }
        return builder;
    }

    /**
     * The layout comes from a resource id, and from API 21 the background view may get a color.
     */
    private RemoteViews createRemoteViews() {
        int layoutResId = com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeA();
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutResId);
        if (Build.VERSION.SDK_INT > 20) {
            try {
                if (com.ss.android.socialbase.appdownloader.InstallHelper.isColorMatched(context)) {
                    int bgId = com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeF();
                    int colorResId = com.ss.android.socialbase.appdownloader.AppDownloadCodes.getCodeR();
                    // Any Throwable from the color lookup is swallowed, so the notification is
                    // still built with the layout's default background.
                    remoteViews.setInt(bgId, DownloadNotification.decryptString("").intern(), context.getResources().getColor(colorResId));
                }
            } catch (Throwable ignore) {
                // 不影响主流程，忽略异常
            }
        }
        return remoteViews;
    }

    /**
     * Builds a service PendingIntent with the given action, plus the task id, the display code and
     * a true flag as extras.
     */
    private PendingIntent createPendingIntent(String action, int statusCode, int taskId) {
        Intent intent = new Intent(context, DownloadHandlerService.class);
        intent.setAction(action);
        intent.putExtra(DownloadNotification.decryptString("").intern(), taskId);
        intent.putExtra(DownloadNotification.decryptString("").intern(), statusCode);
        intent.putExtra(DownloadNotification.decryptString("").intern(), true);
        // Because taskId is the request code, every intent for the same task competes for the same
        // PendingIntent slot, with matching decided by action and component.
        return PendingIntent.getService(context, taskId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private boolean isRetryState(DownloadException exception, SettingsProvider settings, DownloadInfo taskInfo) {
        // Retry wording applies only when all of these hold: the error code is 1013 or 1049, the
        // task info exists, its MIME type is found inside a fixed string, and the per-task setting
        // equals 1 (default 0).
        return exception != null
                && (exception.getErrorCode() == 1013
                || exception.getErrorCode() == 1049)
                && taskInfo != null
                && DownloadNotification.decryptString("").intern().contains(taskInfo.getMimeType())
                && settings.getInt(DownloadNotification.decryptString("").intern(), 0) == 1;
    }
}
