/*
 * Takes a downloaded APK from a finished download task to a system install request, and judges
 * whether the package inside that file is already installed. installFromDownload checks the task
 * and its file, runs installApk on a background executor and reports the numeric result through
 * reportInstallResult. installApk parses the archive, notifies listeners and may hand the case to
 * a listener. It then launches the installed app, starts a component-named install service, or
 * builds a view intent for the file Uri and starts it. The version helpers (needsUpdate,
 * isInstallNeeded, isSamePackageInstalled, isInstalledAtLeast) all query PackageManager with
 * getInstallFlags, so archive reads and installed-package reads use the same flags. Other helpers
 * format byte sizes, build file names and choose the download directory.
 */
package com.ss.android.socialbase.appdownloader;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.ss.android.socialbase.downloader.downloader.DownloadManager2;
import com.umeng.download.pro.InstallTakeoverDialogProvider;
import com.umeng.download.pro.BaseDialogProvider;
import com.umeng.download.pro.DownloadInstallListener;
import com.umeng.download.pro.ApkUriProvider;
import com.umeng.download.pro.PackageInfoReader;
import com.umeng.download.pro.StatusChecker;
import com.umeng.download.pro.DownloadStatusListener2;
import com.umeng.download.pro.DownloadHandler;
import com.umeng.download.pro.DownloadException;
import com.umeng.download.pro.v;
import com.umeng.download.pro.DownloadInfo;
import com.umeng.download.pro.ReportListener;
import com.umeng.download.pro.SettingsProvider;
import com.umeng.download.pro.RomDetector2;
import com.umeng.download.pro.ServiceChecker;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallHelper {

    /**
     * Set on the first call to ensureNotificationChannel and reused after that. The field is
     * assigned before createNotificationChannel runs, so a failure in that call is not retried
     * later.
     */
    private static NotificationChannel notificationChannel;

    /**
     * Uses the directory configured on AppDownloadManager when it exists and is a directory, and
     * otherwise falls back to getDefaultDownloadDir. It creates the directory when it is missing
     * and returns the absolute path. It throws IllegalStateException when no directory is found,
     * when the path is a plain file, or when mkdirs fails.
     */
    public static String getDownloadDir() {
        Context context = DownloadManager.getAppContext();
        File downloadDir = AppDownloadManager.getInstance().getDownloadDir();
        if (downloadDir == null || !downloadDir.exists() || !downloadDir.isDirectory()) {
            downloadDir = getDefaultDownloadDir(context);
        }

        if (downloadDir == null) {
            throw new IllegalStateException(decryptString("").intern());
        }
        // A configured directory has already passed the isDirectory check, so this branch can only
        // reject a default directory that exists as a plain file.
        if (downloadDir.exists()) {
            if (!downloadDir.isDirectory()) {
                throw new IllegalStateException(downloadDir.getAbsolutePath() + decryptString("").intern());
            }
        } else {
            boolean result = downloadDir.mkdirs();
            if (!result) {
                throw new IllegalStateException(decryptString("").intern() + downloadDir.getAbsolutePath());
            }
        }

        return downloadDir.getAbsolutePath();
    }

    /**
     * Returns true only when the downloaded package has the name packageName and its version code
     * equals the installed one exactly. If the APK file still exists, the facts come from parsing
     * it. Otherwise they come from a name and version pair kept in the task's temp cache data,
     * which is read only when a per-task setting is on. Any exception, including a null
     * downloadInfo, ends in false.
     */
    public static boolean isSamePackageInstalled(Context context, DownloadInfo downloadInfo, String packageName) {
        if (context == null) {
            return false;
        }
        try {
            File file = new File(downloadInfo.getSavePath(), downloadInfo.getName());
            boolean isFileExists = false;
            if (file.exists()) {
                isFileExists = true;
            }
            if (isFileExists) {
                PackageManager pm = context.getPackageManager();
                // Logs the file name, file length and source URL at error level before the archive
                // is parsed.
                Log.e(decryptString("").intern(), decryptString("").intern() + downloadInfo.getName() + decryptString("").intern() + file.length() + decryptString("").intern() + downloadInfo.getUrl());
                PackageInfo packageInfo = PackageInfoReader.getPackageArchiveInfo(context, file, getInstallFlags());
                if (packageInfo == null) {
                    return false;
                }
                if (!packageInfo.packageName.equals(packageName)) {
                    return false;
                }
                int apkVersionCode = packageInfo.versionCode;
                PackageInfo currentPkgInfo;
                try {
                    currentPkgInfo = context.getPackageManager().getPackageInfo(packageName, getInstallFlags());
                } catch (PackageManager.NameNotFoundException e) {
                    currentPkgInfo = null;
                }
                // The versions must be equal, not just ordered. For example, an archive at 120
                // with 121 installed gives false, and a missing package also gives false.
                return currentPkgInfo != null && apkVersionCode == currentPkgInfo.versionCode;
            } else {
                // The file is gone, so this branch reads back the package name and version code
                // that installApk can store in the temp cache data after parsing the archive.
                boolean enableRecordPkgInfo = SettingsProvider.get(downloadInfo.getId())
                        .isEnabled(decryptString("").intern());
                if (!enableRecordPkgInfo) {
                    return false;
                }

                String recordedPkgName = downloadInfo.getTempCacheData().getString(decryptString("").intern());
                int recordedVersionCode = downloadInfo.getTempCacheData().getInt(decryptString("").intern());
                if (recordedPkgName == null || TextUtils.isEmpty(recordedPkgName)) {
                    return false;
                }
                if (!recordedPkgName.equals(packageName)) {
                    return false;
                }

                PackageInfo currentPkgInfo;
                try {
                    currentPkgInfo = context.getPackageManager().getPackageInfo(packageName, getInstallFlags());
                } catch (PackageManager.NameNotFoundException e) {
                    currentPkgInfo = null;
                }
                return currentPkgInfo != null && recordedVersionCode == currentPkgInfo.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the version code of the downloaded APK. A positive value already cached on
     * downloadInfo is returned without touching the file. Otherwise the archive is parsed and the
     * result is cached so the next call takes the fast path. A return of 0 means unknown: missing
     * inputs, no file, a parse failure or any throwable.
     */
    public static int getApkVersionCode(Context context, DownloadInfo downloadInfo) {
        if (context == null || downloadInfo == null || TextUtils.isEmpty(downloadInfo.getSavePath()) ||
                TextUtils.isEmpty(downloadInfo.getName())) {
            return 0;
        }
        int cachedVersionCode = downloadInfo.getApkVersionCode();
        if (cachedVersionCode > 0) {
            return cachedVersionCode;
        }
        try {
            PackageInfo packageInfo = getPackageInfoFromFile(context, downloadInfo, downloadInfo.getSavePath(),
                    downloadInfo.getName());
            if (packageInfo != null) {
                int versionCode = packageInfo.versionCode;
                downloadInfo.setApkVersionCode(versionCode);
                return versionCode;
            } else {
                return 0;
            }
        } catch (Throwable ignore) {

        }
        return 0;
    }

    /**
     * Parses json and returns one boolean key, which defaults to false when absent. Empty or
     * malformed input also gives false, and the JSONException is only printed.
     */
    public static boolean isEnabledInJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean isDisable = jsonObject.optBoolean(decryptString("").intern(), false);
            if (isDisable) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Return codes: 1 means the install or launch was started or handed to a service or handler. 2
     * means a listener took the case over. 0 means nothing could be started. The result always
     * passes through reportInstallResult when called from installFromDownload.
     */
    public static int installApk(Context context, int downloadId, boolean isSilentInstall, DownloadInfo downloadInfo,
            File file) {

        // 位于数据目录下的文件，安装前先对其执行一条命令
        if (file.getPath().startsWith(Environment.getDataDirectory().getAbsolutePath())) {
            // For files under the data directory, runs an external command made of a fixed prefix
            // plus the file's absolute path and waits for it to exit. Any failure is printed and
            // ignored so the install still goes on, and the process is destroyed in finally.
            Process process = null;
            try {
                String command =
                        decryptString("").intern() + file.getAbsolutePath();
                process = Runtime.getRuntime().exec(command);
                process.waitFor();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (process != null) {
                    process.destroy();
                }
            }
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        Throwable packageInfoException = null;
        // The parse error is kept so it can travel as the cause of the 2001 DownloadException
        // below.
        try {
            packageInfo = PackageInfoReader.getPackageArchiveInfo(context, file, getInstallFlags());
        } catch (Throwable e) {
            packageInfoException = e;
        }
        // The notify listener sees code 2001 with the parse error when the archive can't be read,
        // and code 11 when it can. Installation continues in both cases.
        if (AppDownloadManager.getInstance().getNotifyListener() != null) {
            if (packageInfo == null) {
                DownloadException downloadException
                        = new DownloadException(2001, packageInfoException);
                AppDownloadManager.getInstance().getNotifyListener()
                        .intercept(downloadInfo,
                                downloadException, downloadException.getErrorCode());
            } else {
                AppDownloadManager.getInstance().getNotifyListener()
                        .intercept(downloadInfo, null, 11);
            }
        }
        // 交给监听器处理时不再继续安装
        if (tryHandOffInstall(context, downloadInfo, packageInfo)) {
            return 2;
        }
        // The archive's package name is stored only after tryHandOffInstall. That check compares
        // the archive name with the name already on the task, and storing it first would make the
        // two always equal.
        if (packageInfo != null) {
            downloadInfo.setPackageName(packageInfo.packageName);
        }
        // Saves the parsed name and version code so isSamePackageInstalled can still compare
        // versions after the APK file is deleted.
        if (packageInfo != null &&
                SettingsProvider.get(downloadInfo.getId())
                        .isEnabled(decryptString("").intern())) {
            downloadInfo.getTempCacheData().putString(decryptString("").intern(), packageInfo.packageName);
            downloadInfo.getTempCacheData().putInt(decryptString("").intern(), packageInfo.versionCode);
        }
        Intent intent = null;
        int[] hijackingInstaller = new int[1];
        // When isInstallNeeded is true, packageInfo is non-null, because needsUpdate returns false
        // for null. The installed copy already covers this archive, so the app's launch intent is
        // used instead of an install.
        if (isInstallNeeded(context, downloadInfo, packageInfo)) {
            String appPackageName = packageInfo.packageName;
            intent = pm.getLaunchIntentForPackage(appPackageName);
        } else {
            // A silent install skips the service attempt because of the short-circuit. When
            // startInstallService does start the service, a flag is recorded in the temp cache and
            // 1 is returned at once.
            boolean installService =
                    isSilentInstall || !startInstallService(context, downloadId, file);
            if (!installService) {
                downloadInfo.getTempCacheData().putBoolean(decryptString("").intern(), true);
                return 1;
            } else {
                intent = buildInstallIntent(context, downloadInfo, file, isSilentInstall, hijackingInstaller);
            }
        }
        // A null intent comes from an app with no launch activity, a Uri that could not be built,
        // or a listener that claimed the install. Only the last case sets hijackingInstaller[0]
        // and yields 2.
        if (intent == null) {
            return hijackingInstaller[0] == 1 ? 2 : 0;
        } else {
            // FLAG_ACTIVITY_NEW_TASK is needed because the context can be a non-Activity context,
            // such as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //开始安装
            if (hijackingInstaller[0] == 0 && UnknownSourceInstaller.tryLaunchFromConfig(context, downloadInfo, intent, isSilentInstall)) {
                return 1;
            } else {
                // Used when the config-driven launch in UnknownSourceInstaller declines, so the
                // intent goes through the task handler or startActivity.
                return startIntent(context, intent);
            }
        }
    }

    /**
     * A per-task integer setting equal to 1 routes the install through StrategyInstaller. Any
     * other value, including the default 0, uses installFromDownload directly.
     */
    public static int installWithStrategy(Context context, int downloadId, boolean isSilentInstall) {
        boolean isNotificationInstall = SettingsProvider.get(downloadId).getInt(decryptString("").intern(), 0) == 1;
        if (isNotificationInstall) {
            return StrategyInstaller.getInstance().install(context, downloadId, isSilentInstall);
        } else {
            return installFromDownload(context, downloadId, isSilentInstall);
        }
    }

    /**
     * Despite the name, returns true when the package is installed at a version that already
     * covers the archive. Patch downloads need a strictly newer installed version. Otherwise a
     * per-task setting of 1 also needs strictly newer, and the default allows equal. For example,
     * archive 100 with installed 100 gives false for a patch or with the setting at 1, and true by
     * default. As a side effect, the archive version code is cached on downloadInfo.
     */
    public static boolean needsUpdate(Context context, DownloadInfo downloadInfo, PackageInfo packageInfo, boolean isPatchDownload) {
        if (packageInfo == null) {
            return false;
        }
        String packageName = packageInfo.packageName;
        int apkVersionCode = packageInfo.versionCode;
        if (downloadInfo != null) {
            downloadInfo.setApkVersionCode(apkVersionCode);
        }
        PackageInfo currentPkgInfo;
        try {
            currentPkgInfo = context.getPackageManager().getPackageInfo(packageName, getInstallFlags());
        } catch (PackageManager.NameNotFoundException e) {
            currentPkgInfo = null;
        }
        if (currentPkgInfo == null) {
            return false;
        }
        int currentVersionCode = currentPkgInfo.versionCode;

        if (isPatchDownload) {
            return apkVersionCode < currentVersionCode;
        } else {
            boolean notifyInstall = false;
            boolean isNotificationInstall = false;
            if (downloadInfo != null) {
                notifyInstall = SettingsProvider.get(downloadInfo.getId())
                        .getInt(decryptString("").intern(), 0) == 1;
            }

            if (notifyInstall) {
                isNotificationInstall = apkVersionCode < currentVersionCode;
            } else {
                isNotificationInstall = apkVersionCode <= currentVersionCode;
            }
            return isNotificationInstall;
        }
    }

    /**
     * Maps a download status to a coarse state: 0 stays 0, -2 gives 2, 1 gives 4, downloading or
     * 11 gives 1, finished gives 3, and anything else gives 0. The explicit codes are tested
     * first, so they win even if StatusChecker would also classify them.
     */
    public static int mapStatusCode(int code) {
        if (code == 0) {
            return 0;
        }

        if (code == -2) {
            return 2;
        }

        if (code == 1) {
            return 4;
        }

        if (StatusChecker.isDownloading(code) || code == 11) {
            return 1;
        }

        if (StatusChecker.isDownloadOver(code)) {
            return 3;
        }

        return 0;
    }

    /**
     * Picks the largest of 2^40, 2^30, 2^20, 2^10 and 1 that does not exceed the size, and uses
     * the prefix at the same index. For example, 1536 bytes matches 1024 and is formatted from
     * 1.5. Any size of at least 1 matches the last entry, so the loop always sets sizeStr, and
     * sizes below 1 take the early return.
     */
    public static String formatSize(long sizeBytes) {
        final long[] orders = {1099511627776L, 1073741824L, 1048576L, 1024L, 1L};
        final String[] prefixes = {decryptString("").intern(), decryptString("").intern(), decryptString("").intern(), decryptString("").intern(),

                decryptString("").intern()};

        if (sizeBytes < 1) {
            return decryptString("").intern() + prefixes[prefixes.length - 1];
        }

        String sizeStr = null;

        for (int i = 0; i < orders.length; i++) {
            if (sizeBytes >= orders[i]) {
                sizeStr = formatSizeWithUnit(sizeBytes, orders[i], prefixes[i]);
                break;
            }
        }

        return sizeStr;
    }

    /**
     * Asks the task's DownloadHandler for a Uri first. Without a handler it asks the global
     * ApkUriProvider instead, and exceptions from either are caught. If both give nothing, it uses
     * a tag-based lookup on API 24+ when packageTag is non-empty, and Uri.fromFile otherwise. The
     * result can still be null when every step fails.
     */
    public static Uri getInstallUri(int downloadId, DownloadHandler downloadTaskStats, Context context, String packageTag, File file) {
        Uri fileUri = null;

        Throwable uriException = null;
        if (downloadTaskStats != null) {
            try {
                fileUri = downloadTaskStats.resolveUri(packageTag, file.getAbsolutePath());
            } catch (Throwable e) {
                uriException = e;
            }
        } else {
            ApkUriProvider uriProvider = AppDownloadManager.getInstance().getStatusCallback();
            if (uriProvider != null) {
                try {
                    fileUri = uriProvider.getUri(downloadId, packageTag, file.getAbsolutePath());
                } catch (Throwable e) {
                    uriException = e;
                }
            }
        }

        if (fileUri == null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !TextUtils.isEmpty(packageTag)) {
                    fileUri = v.getUriForFile(context, packageTag, file);
                } else {
                    fileUri = Uri.fromFile(file);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return fileUri;
    }

    // 包名与任务记录的不一致时尝试交给监听器处理，已处理返回true,否则false
    public static boolean tryHandOffInstall(Context context, DownloadInfo info, PackageInfo packageInfo) {
        // Acts only when the archive's package name differs from the task's recorded name, and a
        // null recorded name counts as a difference. The secondary listener is told with code 8
        // and both names, then asked whether it handled the case. Otherwise the per-task listener
        // gets onIdentity, and an InstallTakeoverDialogProvider may claim the install.
        if (packageInfo != null && !packageInfo.packageName.equals(info.getPackageName())) {
            DownloadInstallListener installListener = AppDownloadManager.getInstance().getSecondaryListener();
            if (installListener != null) {
                installListener.a(info.getId(), 8, info.getPackageName(), packageInfo.packageName, "");
                boolean isHandle = installListener.a();
                if (isHandle) {
                    return true;
                }
            }

            DownloadStatusListener2 listener = DownloadManager2.getInstance
                    (context).getTaskDetail(info.getId());
            if (listener != null) {
                listener.onIdentity(8, info, packageInfo.packageName, "");
                BaseDialogProvider downloadListener = AppDownloadManager.getInstance().getDownloadListener();
                if (downloadListener instanceof InstallTakeoverDialogProvider) {
                    if (((InstallTakeoverDialogProvider) downloadListener).takesOverInstall()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A task handler may consume the intent, and an exception from it counts as not handled.
     * Otherwise startActivity is tried. The result is 1 when either succeeds and 0 when
     * startActivity throws, for example when no activity resolves.
     */
    public static int startIntent(Context context, Intent installIntent) {
        boolean isHandleIntent = false;
        try {
            if (AppDownloadManager.getInstance().getTaskHandler() != null) {
                isHandleIntent =
                        AppDownloadManager.getInstance().getTaskHandler()
                                .handle(installIntent);
            }
        } catch (Throwable ignore) {

        }
        if (isHandleIntent) {
            return 1;
        } else {
            try {
                context.startActivity(installIntent);
                return 1;
            } catch (Throwable t) {
                return 0;
            }
        }
    }

    /**
     * Registers a default-importance channel with no sound and no badge on the first call, and
     * needs API 26. Errors are printed and ignored, so the channel id string is returned even when
     * registration failed.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static String ensureNotificationChannel(Context context) {
        try {
            if (notificationChannel == null) {
                notificationChannel =
                        new NotificationChannel(decryptString("").intern(),
                                decryptString("").intern(), NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setSound(null, null);
                notificationChannel.setShowBadge(false);
                NotificationManager mNotificationManager =
                        (NotificationManager) context.getSystemService(decryptString("").intern());
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return decryptString("").intern();
    }

    /**
     * Passes 16384 when the global feature switch is on and 0 otherwise. Every PackageManager
     * lookup in this class uses this value.
     */
    public static int getInstallFlags() {
        return AppDownloadManager.getInstance().isFeatureEnabled() ? 16384 : 0;
    }

    /**
     * A per-task setting that equals 1, which is also its default, returns false without trying
     * anything. The service is started only on ROMs matched by RomDetector2 and only when the
     * named service is exported. The bundle carries two integers, the file path and one more
     * string. The result is true only if startService did not throw.
     */
    private static boolean startInstallService(Context context, int downloadId, File file) {
        boolean startService = false;
        SettingsProvider settingsProvider = SettingsProvider.get(downloadId);
        boolean isNotifyInstall = settingsProvider.getInt(decryptString("").intern(), 1) == 1;
        if (isNotifyInstall) {
            return false;
        } else {
            if (RomDetector2.matchesRomC() || RomDetector2.matchesRomE()) {
                if (ServiceChecker.isServiceExported(context, decryptString("").intern(), decryptString("").intern())) {
                    Intent installServiceIntent = new Intent();
                    //这里执行的是Service的包名和类名
                    installServiceIntent.setComponent(new ComponentName(decryptString("").intern(),
                            decryptString("").intern()));
                    Bundle bundle = new Bundle();
                    bundle.putInt(decryptString("").intern(), 0);
                    bundle.putInt(decryptString("").intern(), 256);
                    bundle.putString(decryptString("").intern(), file.getPath());
                    bundle.putString(decryptString("").intern(), decryptString("").intern());
                    installServiceIntent.putExtras(bundle);
                    try {
                        context.startService(installServiceIntent);
                        startService = true;
                    } catch (Exception e) {
                        startService = false;
                        e.printStackTrace();
                    }
                }
            }
        }
        return startService;
    }

    /**
     * Builds a name from a template string kept in a settings JSON object. A leading marker
     * character is dropped. If the template lacks a format marker the file name is appended;
     * otherwise String.format inserts it, and a bad format leaves the template unchanged. Results
     * longer than 255 characters keep their last 255. With no settings, object or template, the
     * result is an empty string.
     */
    public static String getFileNameSuffix(String fileName, SettingsProvider settingsProvider) {
        String downloadSuffix = "";
        if (settingsProvider != null) {
            JSONObject jsonObject = settingsProvider.getJSONObject(decryptString("").intern());
            if (jsonObject != null) {
                downloadSuffix = jsonObject.optString(decryptString("").intern());
                if (!TextUtils.isEmpty(downloadSuffix) && downloadSuffix.startsWith(decryptString("").intern())) {
                    downloadSuffix = downloadSuffix.substring(1);
                }
                if (!TextUtils.isEmpty(downloadSuffix)) {
                    if (!downloadSuffix.contains(decryptString("").intern())) {
                        downloadSuffix = downloadSuffix + fileName;
                    } else {
                        try {
                            downloadSuffix = String.format(downloadSuffix, fileName);
                        } catch (Throwable t) {
                        }
                    }
                    if (downloadSuffix.length() > 255) {
                        downloadSuffix = downloadSuffix.substring(downloadSuffix.length() - 255);
                    }
                }
            }
        }
        return downloadSuffix;
    }



    // 获取下载的文件的包信息
    public static PackageInfo getPackageInfoFromFile(Context context, DownloadInfo downloadInfo,
            String dir, String filename) {
        // Returns null for an empty directory or file name, or for a missing file. Otherwise it
        // logs the path and length and returns whatever PackageInfoReader parses, which may itself
        // be null.
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(filename)) {
            return null;
        }
        File file = new File(dir, filename);
        if (!file.exists()) {
            return null;
        }
        Log.e(decryptString("").intern(), decryptString("").intern() + file.getPath() + decryptString("").intern() + file.length());
        PackageInfo info = PackageInfoReader.getPackageArchiveInfo(context, file, getInstallFlags());
        return info;
    }

    /**
     * Same parsing rules as isEnabledInJson: one boolean key that defaults to false, with empty or
     * malformed input giving false.
     */
    public static boolean parseBooleanFlag(String metaDataJsonStr) {
        if (TextUtils.isEmpty(metaDataJsonStr)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(metaDataJsonStr);
            boolean isDisable = jsonObject.optBoolean(decryptString("").intern(), false);
            if (isDisable) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compares a color resource with the first color attribute resolved from a style, all ids
     * coming from AppDownloadCodes. Only index 0 of the attribute array is read, with 0 as its
     * default. API level 20 or below, a null context or any throwable gives false. The TypedArray
     * is recycled in finally on every path.
     */
    public static boolean isColorMatched(Context context) {
        if (Build.VERSION.SDK_INT <= 20) {
            return false;
        }

        if (context == null) {
            return false;
        }

        TypedArray attributes = null;

        try {
            int innerCode = AppDownloadCodes.getCodeB();
            int innerColor = context.getResources().getColor(innerCode);
            int[] colorCodes = new int[]{AppDownloadCodes.getCodeC(),
                AppDownloadCodes.getCodeD()};
            attributes = context.obtainStyledAttributes(AppDownloadCodes.getCodeE(),
                    colorCodes);
            int color = attributes.getColor(0, 0);

            if (innerColor == color) {
                return true;
            }
        } catch (Throwable ignore) {

        } finally {
            if (attributes != null) {
                try {
                    attributes.recycle();
                } catch (Throwable ignore) {
                }
            }
        }

        return false;
    }

    /**
     * Parses the downloaded archive and passes it to isInstallNeeded. So despite the name, true
     * means the installed copy already covers the file, and a missing file gives false.
     */
    public static boolean isInstallable(Context context, DownloadInfo downloadInfo) {
        if (context == null || downloadInfo == null || TextUtils.isEmpty(downloadInfo.getSavePath()) ||
                TextUtils.isEmpty(downloadInfo.getName())) {
            return false;
        }
        PackageInfo packageInfo = getPackageInfoFromFile(context, downloadInfo, downloadInfo.getSavePath(),
                downloadInfo.getName());
        return isInstallNeeded(context, downloadInfo, packageInfo);
    }

    /**
     * When the task already knows the APK's version code, checks that the installed version is at
     * least that. For example, request 50 with 52 installed gives true, and a missing package
     * gives false. With no known version it falls back to isInstallable, which parses the file.
     */
    public static boolean isInstalledAtLeast(Context context, DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return false;
        }
        String pkgName = downloadInfo.getPackageName();
        int requestVersionCode = downloadInfo.getApkVersionCode();
        if (requestVersionCode > 0) {
            PackageInfo currentPkgInfo;
            try {
                currentPkgInfo = context.getPackageManager().getPackageInfo(pkgName, getInstallFlags());
            } catch (PackageManager.NameNotFoundException e) {
                currentPkgInfo = null;
            }
            if (currentPkgInfo == null) {
                return false;
            }
            int currentVersionCode = currentPkgInfo.versionCode;
            return currentVersionCode >= requestVersionCode;
        } else {
            return isInstallable(context, downloadInfo);
        }
    }

    /**
     * Missing task info, a different MIME type, an empty path or name, or a missing file reports 2
     * and returns it at once. Otherwise it returns 1 to mean queued, and the real result of
     * installApk is reported later from the executor thread.
     */
    public static int installFromDownload(Context context, int downloadId, boolean isSilentInstall) {
        final DownloadInfo downloadInfo = DownloadManager2.getInstance(context)
                .getTaskInfo(downloadId);
        if (downloadInfo == null || !decryptString("").intern().equals(downloadInfo.getMimeType())
                || TextUtils.isEmpty(downloadInfo.getSavePath()) || TextUtils.isEmpty(downloadInfo.getName())) {
            reportInstallResult(downloadInfo, isSilentInstall, 2);
            return 2;
        } else {
            final File file = new File(downloadInfo.getSavePath(), downloadInfo.getName());

            if (file.exists()) {
                // Runs on a background executor so the command, archive parsing and listener calls
                // stay off the caller's thread.
                DownloadManager.execute2(new Runnable() {
                    @Override
                    public void run() {
                        int result = installApk(context, downloadId, isSilentInstall, downloadInfo, file);
                        reportInstallResult(downloadInfo, isSilentInstall, result);
                    }
                });
                return 1;
            } else {
                reportInstallResult(downloadInfo, isSilentInstall, 2);
                return 2;
            }
        }
    }

    /**
     * Sends one JSON event through the global ReportListener: 1 for silent or 2 for normal, the
     * result code, and the real download time. With a null downloadInfo, the third put throws, the
     * exception is caught, and the event is sent with the first two fields.
     */
    private static void reportInstallResult(DownloadInfo downloadInfo, boolean isSilentInstall, int result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(decryptString("").intern(), isSilentInstall ? 1 : 2);
            jsonObject.put(decryptString("").intern(), result);
            jsonObject.put(decryptString("").intern(), downloadInfo.getRealDownloadTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ReportListener eventInterceptor = DownloadManager.getEventInterceptor();
        if (eventInterceptor != null) {
            eventInterceptor.onReport(downloadInfo, decryptString("")
                    .intern(), jsonObject);
        }
    }

    /**
     * Builds a view-style intent with the file Uri and a fixed MIME type, and grants read access
     * on API 24+. The secondary listener is asked first and then the per-task listener. When both
     * exist, the per-task answer replaces the first. A claim is reported through
     * hijackingInstaller[0] and makes the result null.
     */
    private static Intent buildInstallIntent(Context context, DownloadInfo downloadInfo,
            File file, boolean isSilentInstall, int[] hijackingInstaller) {
        DownloadHandler downloadTaskStats = DownloadManager2.getInstance(context)
                .getTaskStats(downloadInfo.getId());
        Intent intent;
        String packageTag = AppDownloadManager.getInstance().getPackageTag();
        Uri fileUri = getInstallUri(downloadInfo.getId(), downloadTaskStats, context, packageTag, file);
        if (fileUri == null) {
            return null;
        }
        intent = new Intent(decryptString("").intern());
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(fileUri, decryptString("").intern());

        boolean isHijacking = false;
        DownloadInstallListener installListener = AppDownloadManager.getInstance().getSecondaryListener();
        if (installListener != null) {
            isHijacking = installListener.a(downloadInfo.getId(), isSilentInstall);
        }

        DownloadStatusListener2 listener = DownloadManager2.getInstance(context).getTaskDetail(downloadInfo.getId());
        if (listener != null) {
            isHijacking = listener.confirm(isSilentInstall);
        }


        hijackingInstaller[0] = isHijacking ? 1 : 0;
        return isHijacking ? null : intent;
    }

    /**
     * Returns a new two-entry list on each call, so callers may change it.
     */
    public static List<String> getHandlerPackages() {
        List<String> hjPkgs = new ArrayList<>(2);
        hjPkgs.add(decryptString("").intern());
        hjPkgs.add(decryptString("").intern());
        return hjPkgs;
    }

    /**
     * Divides by the unit size when it is above 1, so 3221225472 bytes over 2^30 gives 3.0. The
     * value is formatted with a DecimalFormat pattern, then a separator and the unit are appended.
     */
    private static String formatSizeWithUnit(long bytes, long divider, String unit) {
        final double value = divider > 1 ? (double) bytes / (double) divider : (double) bytes;
        return new DecimalFormat(decryptString("").intern()).format(value) + decryptString("").intern() + unit;
    }

    /**
     * The order of name sources depends on isUri. If it is true, content wins, then the URL's last
     * path segment, then a default. If it is false, the last path segment wins, then content, then
     * the default. For example, ".../files/app" with content "x" gives "app" when isUri is false
     * and "x" when true. The extension is appended when ext is the expected type and the name does
     * not already end with it.
     */
    public static String getFileNameFromUrl(String url, String content, String ext, boolean isUri) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        Uri resource = Uri.parse(url);
        String fileName = "";

        if (isUri) {
            if (TextUtils.isEmpty(content)) {
                if (!TextUtils.isEmpty(resource.getLastPathSegment())) {
                    fileName = resource.getLastPathSegment();
                } else {
                    fileName = decryptString("").intern();
                }
            } else {
                fileName = content;
            }
        } else {
            fileName = resource.getLastPathSegment();
            if (TextUtils.isEmpty(fileName)) {
                if (!TextUtils.isEmpty(content)) {
                    fileName = content;
                } else {
                    fileName = decryptString("").intern();
                }
            }
        }

        if (isExpectedType(ext) && !fileName.endsWith(decryptString("").intern())) {
            return fileName + decryptString("").intern();
        } else {
            return fileName;
        }
    }

    /**
     * Uses the public Downloads directory when the external storage state matches a fixed value,
     * and the app's internal files directory otherwise. A NullPointerException or
     * IncompatibleClassChangeError from the state query leaves state at its initial value.
     */
    public static File getDefaultDownloadDir(Context context) {
        Context appContext = context.getApplicationContext();
        String state = "";
        try {
            state = Environment.getExternalStorageState();
        } catch (NullPointerException | IncompatibleClassChangeError ignore) {

        }
        if (decryptString("").intern().equals(state)) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        } else {
            return appContext.getFilesDir();
        }
    }

    /**
     * True only for a non-empty value equal to one fixed string.
     */
    public static boolean isExpectedType(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }

        return value.equals(decryptString("").intern());
    }

    /**
     * The non-patch form of needsUpdate, so the version rule follows the per-task setting.
     */
    public static boolean isInstallNeeded(Context context, DownloadInfo downloadInfo, PackageInfo packageInfo) {
        return needsUpdate(context, downloadInfo, packageInfo, false);
    }

    /**
     * True when the task's recorded package name equals installedPackage. If not, and the task has
     * a file name, it defers to isSamePackageInstalled using the application context. An empty
     * installedPackage gives false.
     */
    public static boolean isPackageMatch(DownloadInfo info, String installedPackage) {
        if (TextUtils.isEmpty(installedPackage)) {
            return false;
        }
        if (!TextUtils.isEmpty(info.getPackageName())) {
            if (installedPackage.equals(info.getPackageName())) {
                return true;
            }
        }
        if (!TextUtils.isEmpty(info.getName())) {
            if (isSamePackageInstalled(DownloadManager.getAppContext(), info, installedPackage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the first key is true or the second key is explicitly false. The second key
     * defaults to true, so leaving it out does not count: {} gives false. Malformed JSON is
     * printed and gives false.
     */
    public static boolean isJsonDisabled(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            return false;
        }

        try {
            JSONObject json = new JSONObject(jsonData);
            boolean isDisable = json.optBoolean(decryptString("").intern(), false) ||
                    !json.optBoolean(decryptString("").intern(), true);
            if (isDisable) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Transforms each character by its position modulo 4. Positions 0 to 2 are XORed with one of
     * three constants, and position 3 is bitwise complemented. The cast to char keeps only the low
     * 16 bits of each int result, and the output has the same length as the input.
     */
    private static String decryptString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x3B7DE));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x584715C6));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xE33D6E9));
                    break;
                default:
                    sb.append((char) (~chars[i]));
                    break;
            }
        }
        return sb.toString();
    }
}
