/*
 * An activity that shows an install guide for a finished download. startGuide saves the caller's
 * callback in a static field, then starts this activity in a new task with two extras: the message
 * type and the download id. handleIntent reads those extras back. For a type-6 message it collects
 * the ROM-specific subtitle, the countdown length and the download record. When the APK file is on
 * disk, it takes the app's label and icon from that file. It then records the show time and asks
 * the configured guide UI to display everything. If the record or package data can't be loaded,
 * sendFallbackMessage ends the flow instead.
 */
package com.ss.android.downloadlib.guide.install;

import com.umeng.download.pro.AdConfig;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.socialbase.appdownloader.InstallHelper;
import com.ss.android.socialbase.downloader.downloader.DownloadManager2;
import com.umeng.download.pro.AdConfig;
import com.umeng.download.pro.InstallGuideSettings;
import com.umeng.download.pro.InstallGuideCallback;
import com.umeng.download.pro.DownloadException;
import com.umeng.download.pro.DownloadInfo;
import com.umeng.download.pro.RomDetector2;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallGuideActivity extends TTDelegateActivity {

    /**
     * Static, so it is shared between startGuide and whichever instance handles the intent. A
     * later startGuide call replaces it.
     */
    private static InstallGuideCallback installCallback;

    @Override
    protected void handleIntent() {
        // Falls back to the launch intent when the base class has not stored an intent.
        if (pendingIntent == null) {
            pendingIntent = getIntent();
        }
        // Only messages of type 6, the value startGuide writes, are handled. Any other type leaves
        // the activity showing nothing.
        if (pendingIntent.getIntExtra(decodeString("").intern(), 0) == 6) {
            int downloadId = pendingIntent.getIntExtra(decodeString("").intern(), 0);
            String subtitle = getVendorMessage(downloadId);
            // Passed to the UI in milliseconds. The dialog later turns it into whole seconds.
            long secondsToMillis = InstallGuideSettings.getCountdownMillis(downloadId);
            DownloadInfo downloadInfo = DownloadManager2.getInstance(AdConfig.getContext()).getTaskInfo(downloadId);
            if (downloadInfo == null) {
                sendFallbackMessage(downloadId);
                return;
            }
            // The download's stored name is used unless the archive yields a label. If the file is
            // missing, the guide still shows with this name and no icon.
            String appName = downloadInfo.getName();
            Drawable appIcon = null;
            File apkFile = new File(downloadInfo.getSavePath(), downloadInfo.getName());
            if (apkFile.exists()) {
                PackageManager packageManager = AdConfig.getContext().getPackageManager();
                PackageInfo packageInfo = null;
                try {
                    // Any failure while parsing the archive is swallowed and leaves packageInfo
                    // null, which leads to the fallback below.
                    packageInfo = packageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(), InstallHelper.getInstallFlags());
                } catch (Exception ignored) {
                }
                if (packageInfo != null && packageInfo.applicationInfo != null) {
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    // Pointing the source directory at the APK lets loadLabel and
                    // getApplicationIcon read resources from a package that is not installed.
                    applicationInfo.publicSourceDir = apkFile.getAbsolutePath();
                    appName = applicationInfo.loadLabel(packageManager).toString();
                    appIcon = packageManager.getApplicationIcon(applicationInfo);
                } else {
                    sendFallbackMessage(downloadId);
                    return;
                }
            }
            // Recorded only on the path that actually shows the guide.
            InstallGuideLimiter.recordShowTime();
            AdConfig.getInstallGuideUi().show(this, downloadId, appName, appIcon, subtitle, secondsToMillis, installCallback);
        }
    }

    /**
     * With a callback, the guide is simply reported as done. Without one, an error with code 6 is
     * sent to the event monitor, with the download id in its JSON message.
     */
    private void sendFallbackMessage(int downloadId) {
        if (installCallback != null) {
            installCallback.onGuideDone();
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt(decodeString("").intern(), downloadId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AdConfig.getEventMonitor().onError(null, new DownloadException(0, jsonObject.toString()), 6);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Tears down the guide UI together with the activity, so it does not outlive its host.
        AdConfig.getInstallGuideUi().dismiss();
    }

    /**
     * The ROM checks run in a fixed order and the first match picks the subtitle. On no match, an
     * empty string is returned.
     */
    private String getVendorMessage(int downloadId) {
        String subtitle = "";
        if (RomDetector2.matchesRomA()) {
            subtitle = InstallGuideSettings.getXiaomiSubtitle(downloadId);
        } else if (RomDetector2.matchesRomE()) {
            subtitle = InstallGuideSettings.getKllkSubtitle(downloadId);
        } else if (RomDetector2.matchesRomC()) {
            subtitle = InstallGuideSettings.getVivoSubtitle(downloadId);
        } else if (RomDetector2.matchesAlternateRom()) {
            subtitle = InstallGuideSettings.getHuaweiSubtitle(downloadId);
        }
        return subtitle;
    }

    /**
     * The callback has to be stored before the activity starts, because handleIntent reads it from
     * the static field. FLAG_ACTIVITY_NEW_TASK is needed because the application context is not an
     * activity.
     */
    public static void startGuide(int downloadId, InstallGuideCallback callback) {
        installCallback = callback;
        Intent intent = new Intent(AdConfig.getContext(), InstallGuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(decodeString("").intern(), MSG_TYPE);
        intent.putExtra(decodeString("").intern(), downloadId);
        AdConfig.getContext().startActivity(intent);
    }

    /**
     * Same position-modulo-4 scheme as the other helpers, with this class's constants.
     */
    private static String decodeString(String string) {
        StringBuilder result = new StringBuilder();
        char[] chars = string.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    chars[i] ^= 0x30d6e;
                    break;
                case 1:
                    chars[i] ^= 0x580d43c0;
                    break;
                case 2:
                    chars[i] ^= 0xe7303f44;
                    break;
                default:
                    chars[i] = (char) ~chars[i];
            }
            result.append(chars[i]);
        }
        return result.toString();
    }

    /**
     * Written by startGuide and compared with the literal 6 in handleIntent, so the two must stay
     * equal.
     */
    private static final int MSG_TYPE = 6;
}
