/*
 * Static helpers that classify download status codes and task types, read one string field out of
 * a JSON payload, and start an app download through the socialbase downloader. enqueueDownload
 * starts the download, parses the config's extra JSON into a SettingsProvider and hands it to
 * launchInstall. Only when launchInstall returns false and the task allows retry does it show a
 * toast, with a configured message or one of two built-in ones. Every JSON key and fixed value
 * used here comes from decode.
 */
package com.umeng.download.pro;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadHelper {


    /**
     * True only for codes 1 and 2, so 0 gives false here but true in isStartingStatus.
     */
    public static boolean isPausedOrRunning(int status) {
        return status == 2 || status == 1;
    }

    /**
     * True only for codes 0 and 1, so code 1 satisfies both this check and isPausedOrRunning.
     */
    public static boolean isStartingStatus(int status) {
        return status == 0
                || status == 1;
    }

    /**
     * A null task yields false instead of throwing, and download type 2 is the only match.
     */
    public static boolean isStatusPending(DownloadError taskInfo) {
        return taskInfo != null && taskInfo.getDownloadType() == 2;
    }

    /**
     * Unlike isStatusPending, this reads the argument with no null check, so a null task throws
     * NullPointerException. The three tests run left to right, so the instanceof test is reached
     * only for silent tasks.
     */
    public static boolean isInstallable(DownloadError downloadTaskInfo) {
        return downloadTaskInfo.isSilent() && downloadTaskInfo instanceof PendingInstallTask && downloadTaskInfo.getDownloadType() == 1;
    }

    /**
     * Treats the text from getMd5 as JSON and returns one string field from it. The result is null
     * when message is null, the text is empty, the field is missing, or parsing throws.
     */
    public static String extractStringField(DownloadInfo message) {
        try {
            if (message == null) return null;
            String json = message.getMd5();
            if (!TextUtils.isEmpty(json)) {
                // The null fallback makes a missing key return null. Malformed text throws
                // JSONException, which the catch turns into a null result.
                return new JSONObject(json).optString(decode("").intern(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 0 without starting anything when the config is null, has no app key or has no
     * context. Otherwise it returns the id from startDownload, whatever happens with the install
     * prompt or toast afterwards.
     */
    public static int enqueueDownload(DownloadError taskInfo, boolean installMode, com.ss.android.socialbase.appdownloader.AppDownloadConfig downloadInfo) {
        if (downloadInfo == null || TextUtils.isEmpty(downloadInfo.getAppKey()) || downloadInfo.getContext() == null) {
            return 0;
        }
        int downloadId = com.ss.android.socialbase.appdownloader.AppDownloadManager.getInstance().startDownload(downloadInfo);
        SettingsProvider sp = SettingsProvider.fromJson(downloadInfo.getExtraJson());
        // The toast path runs only when launchInstall did not report success and the task says it
        // can retry.
        if (!launchInstall(downloadInfo, sp)) {
            if (taskInfo.canRetry()) {
                String messageInterval = sp.getStringOrEmpty(decode("").intern());
                // A configured non-empty message takes priority. Only when it is missing or empty
                // does installMode choose between the two built-in messages.
                if (TextUtils.isEmpty(messageInterval)) {
                    messageInterval = installMode ? decode("").intern() : decode("").intern();
                }
                AdConfig.getDialogFactory().showToast(2, downloadInfo.getContext(), taskInfo, messageInterval, null, 0);
            }
        }
        return downloadId;
    }

    /**
     * Returns true only when a boolean setting is on, the configured array holds an object whose
     * string field equals a fixed value, and launchUnknownSourceActivity reports success for that
     * object.
     */
    private static boolean launchInstall(com.ss.android.socialbase.appdownloader.AppDownloadConfig downloadInfo, SettingsProvider sp) {
        boolean isLaunchInstall = false;
        if (sp.getBooleanOrFalse(decode("").intern())) {
            JSONArray appLinks = sp.getJSONArray(decode("").intern());
            int len = appLinks.length();
            JSONObject json = null;
            // Entries that are not JSON objects are skipped. The break makes the first matching
            // entry win.
            for (int i = 0; i < len; i++) {
                JSONObject appLink = appLinks.optJSONObject(i);
                if (appLink != null) {
                    String pkg = appLink.optString(decode("").intern());
                    if (decode("").intern().equals(pkg)) {
                        json = appLink;
                        break;
                    }
                }
            }
            if (json != null) {
                // Uses the downloader's global application context rather than the config's
                // context, and passes a newly built AppDownloadInfo.
                isLaunchInstall = com.ss.android.socialbase.appdownloader.UnknownSourceInstaller.launchUnknownSourceActivity(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext(),
                        null, json, new com.ss.android.socialbase.appdownloader.AppDownloadInfo());
            }
        }
        return isLaunchInstall;
    }

    // Decodes an obfuscated string constant.
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        // Each character is changed according to its position modulo 4. Positions 0 to 2 are XORed
        // with three different constants and position 3 is bitwise complemented. The char cast
        // keeps only the low 16 bits of each result.
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x34dc8));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x581e27fc));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x1dd80d8c));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
