/*
 * Decides, from JSON rules in the download settings, how to get a downloaded APK installed when
 * the device may block installs from unknown sources, and records what happened.
 * tryLaunchFromConfig walks the rule array, drops rules whose ROM name or minimum SDK do not fit,
 * and hands each remaining rule to dispatchAction until one is started. dispatchAction picks one
 * of four branches from the rule's action string: open a guide activity, try a list of intent
 * handlers, jump to an installer, or start the caller's intent. Result digits build up in an
 * AppDownloadInfo through appendCode and go to one static InstallResultListener. launchWithGuard
 * opens a permission screen, then starts the original intent once the app returns to the
 * foreground or a polled condition turns true.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.ss.android.socialbase.appdownloader.view.JumpUnknownSourceActivity;
import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.umeng.download.pro.BaseIntentHandler;
import com.umeng.download.pro.UnknownAppSourcesIntentFactory;
import com.umeng.download.pro.LaunchHandlerFactory;
import com.umeng.download.pro.SecuritySettingsIntentFactory;
import com.umeng.download.pro.ForegroundTracker;
import com.umeng.download.pro.DownloadInfo;
import com.umeng.download.pro.SettingsProvider;
import com.umeng.download.pro.WeakHandler;
import com.umeng.download.pro.RomDetector2;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 安装
 */

public class UnknownSourceInstaller {
    /**
     * Holds one PackageInfoHelper lookup per package name, null results included, so a package
     * that is not found is not looked up again; it is a plain static HashMap with no
     * synchronization.
     */
    private static final HashMap<String, PackageInfoHelper.AppInfo> ruleCache = new HashMap<>();
    /**
     * The one pending foreground listener; scheduleInstallCheck unregisters and replaces any
     * earlier one, and onForeground clears it after it fires.
     */
    private static InstallCheckListener task;
    /**
     * Gets the result of every rule dispatchAction runs with a non-empty action, handled or not;
     * null means results are not reported.
     */
    private static InstallResultListener listener;

    /**
     * A null or empty array passes. Each object entry must have a non-empty package field and at
     * least one of the include or exclude arrays, otherwise the whole check fails at once.
     * Non-object entries are skipped.
     */
    public static boolean checkRules(JSONArray rules) {
        if (rules == null) {
            return true;
        }

        int size = rules.length();
        if (size == 0) {
            return true;
        }

        boolean matched = false;

        for (int i = 0; i < size; i++) {
            JSONObject node = rules.optJSONObject(i);
            if (node != null) {
                String PKG_NAME = decodeString("").intern();
                String VERSION_CODE_INCLUDE = decodeString("").intern();
                String VERSION_CODE_EXCLUD = decodeString("").intern();
                String packageName = node.optString(PKG_NAME);
                JSONArray verCodeInclude = node.optJSONArray(VERSION_CODE_INCLUDE);
                JSONArray verCodeExclude = node.optJSONArray(VERSION_CODE_EXCLUD);

                // && binds tighter than ||, so this fails when the name is empty, or when both
                // version arrays are absent.
                if (TextUtils.isEmpty(packageName) || verCodeInclude == null && verCodeExclude == null) {
                    return false;
                }

                String[] pkgNames = packageName.split(decodeString("").intern());
                if (pkgNames == null) {
                    continue;
                }

                // Names that are not found are skipped, and the first found name that fails
                // matchRule ends the check with false. With names "a" and "b" where "a" is not
                // found and "b" matches, the result is true; if no name in any entry is found,
                // matched stays false and the check fails.
                for (String pkgName : pkgNames) {
                    PackageInfoHelper.AppInfo value = getRule(pkgName);
                    if (value == null) {
                        continue;
                    }
                    matched = matchRule(verCodeInclude, verCodeExclude, value);
                    if (!matched) {
                        return false;
                    }
                }
            }
        }

        return matched;
    }

    /**
     * containsKey tells a cached null apart from a name never asked for, so
     * PackageInfoHelper.getAppInfo runs at most once per name.
     */
    private static PackageInfoHelper.AppInfo getRule(String pkgName) {
        PackageInfoHelper.AppInfo value;
        if (ruleCache.containsKey(pkgName)) {
            value = ruleCache.get(pkgName);
            if (value == null) {
                return null;
            }
        } else {
            value = PackageInfoHelper.getAppInfo(pkgName);
            ruleCache.put(pkgName, value);
            if (value == null) {
                return null;
            }
        }
        return value;
    }

    /**
     * The match string is the version code, a separator, then the version name (held in the
     * variable vercode). A non-empty include list wins: the string must be in it. The exclude list
     * is read only when the include list is absent or empty, and then the string must be missing
     * from it. If both are empty the rule fails.
     */
    private static boolean matchRule(JSONArray verCodeInclude, JSONArray verCodeExclude, PackageInfoHelper.AppInfo cfgInfo) {
        String vercode = cfgInfo.getVersionName();
        String str1 = decodeString("");
        String matchStr = cfgInfo.getVersionCode() + str1.intern() + vercode;

        if (verCodeInclude != null && verCodeInclude.length() > 0) {
            return arrayContains(verCodeInclude, matchStr);
        } else {
            if (verCodeExclude != null && verCodeExclude.length() > 0) {
                return !arrayContains(verCodeExclude, matchStr);
            } else {
                return false;
            }
        }
    }

    /**
     * Entries are read with optString and trimmed, so numbers compare by their string form and the
     * comparison ignores case; a null array or value gives false.
     */
    private static boolean arrayContains(JSONArray versionArray, String value) {
        if (versionArray == null || value == null) {
            return false;
        }

        int length = versionArray.length();
        for (int index = 0; index < length; index++) {
            String val = versionArray.optString(index).trim();
            if (value.equalsIgnoreCase(val)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs one rule. The action string is stored in info.packageName, a branch is chosen, and the
     * return value says whether that branch started something. Handled results are saved as JSON
     * in the download's temp cache. The listener hears about every non-empty action, including
     * unknown ones, which fall to the default branch and leave info as created.
     */
    private static boolean dispatchAction(Context context, DownloadInfo dlInfo, Intent baseIntent, JSONObject ruleObj, boolean isAlarmTrigger) {
        if (ruleObj == null || dlInfo == null) {
            return false;
        }
        AppDownloadInfo info = new AppDownloadInfo();
        String ACTION = decodeString("").intern();
        String action = ruleObj.optString(ACTION);
        boolean handled = false;
        if (!TextUtils.isEmpty(action)) {
            info.packageName = action;
            // the action type is matched by hash code first, then by the decoded name
            int actionHash = action.hashCode();
            int actionType = -1;
            // Each branch needs both the hash and equals to agree; an action that matches none
            // keeps actionType at -1.
            if (actionHash == 778176993 && action.equals(decodeString("").intern())) {
                actionType = 0;
            } else if (actionHash == -2097307557 && action.equals(decodeString("").intern())) {
                actionType = 1;
            } else if (actionHash == -1870668843 && action.equals(decodeString("").intern())) {
                actionType = 2;
            } else if (actionHash == 1146121817 && action.equals(decodeString("").intern())) {
                actionType = 3;
            }
            AppDownloadInfo checkResult;
            switch (actionType) {
                case 0:
                    // Case 0 is skipped below SDK 26 unless the ROM check matches; otherwise it
                    // runs only when the rule flag is 1 or the call came from an alarm trigger.
                    if (!(Build.VERSION.SDK_INT < 26 && !RomDetector2.matchesRomA())
                            && (ruleObj.optInt(decodeString("").intern(), 0) == 1 || isAlarmTrigger)) {
                        handled = launchUnknownSourceActivity(context, baseIntent, ruleObj, info);
                    }
                    break;
                case 1:
                    // Only a code of 0 from resolveSimpleResult lets the branch go on; any other
                    // code replaces info and the branch ends unhandled.
                    checkResult = resolveSimpleResult(ruleObj);
                    if (checkResult.versionCode != 0) {
                        info = checkResult;
                        break;
                    }
                    // Until the APK has finished downloading, its version code is stored as the
                    // result code and nothing is started.
                    if (!dlInfo.isDownloaded()) {
                        info.versionCode = dlInfo.getApkVersionCode();
                        break;
                    }
                    handled = tryIntentCandidates(context, dlInfo, ruleObj, info);
                    break;
                case 2:
                    checkResult = resolveSimpleResult(ruleObj);
                    if (checkResult.versionCode != 0) {
                        info = checkResult;
                        break;
                    }
                    if (!dlInfo.isDownloaded()) {
                        info.versionCode = dlInfo.getApkVersionCode();
                        break;
                    }
                    handled = jumpToInstaller(context, dlInfo, ruleObj, info);
                    break;
                case 3:
                    // Case 3 only checks the rule's package conditions, then starts the caller's
                    // intent; if the start throws, code 4 is set and the error text goes in
                    // downloadUrl.
                    checkResult = parseResult(ruleObj);
                    if (checkResult.versionCode != 0) {
                        info = checkResult;
                        break;
                    }
                    try {
                        InstallHelper.startIntent(context, baseIntent);
                        info.versionCode = 0;
                        handled = true;
                    } catch (Throwable t) {
                        info.versionCode = 4;
                        info.downloadUrl = t.toString();
                    }
                    break;
                default:
                    break;
            }
            // Only a started action is saved in the temp cache, under a fixed key.
            if (handled) {
                String RESULT_KEY = decodeString("").intern();
                String val = info.toJsonString();
                dlInfo.getTempCacheData().putString(RESULT_KEY, val);
            }
            if (listener != null) {
                listener.onResult(dlInfo, info);
            }
        }
        return handled;
    }

    /**
     * Returns 5 when the settings object or its required field is missing, and 4 when the default
     * settings flag is false. Otherwise it walks the rules with the same ROM and SDK filters as
     * tryLaunchFromConfig and evaluates two action kinds with resolveSimpleResult, which can
     * itself launch something, and a third with parseResult. It stops at the first code 0 and
     * returns the last code seen.
     */
    public static int checkStatus(SettingsProvider settings) {
        JSONObject xxx = settings.getJSONObject(decodeString("").intern());
        if (xxx == null ? true : TextUtils.isEmpty(xxx.optString(decodeString("").intern()))) {
            return 5;
        }

        Boolean e = SettingsProvider.getDefault().isEnabled(decodeString("").intern());
        if (e == false) {
            return 4;
        }

        JSONArray rules = settings.getJSONArray(decodeString("").intern());
        // Stays -1 when no rule reaches evaluation, for example when the array is missing or every
        // rule is filtered out.
        int lastResult = -1;
        if (rules != null) {
            int length = rules.length();
            for (int i = 0; i < length; i++) {
                JSONObject rule = rules.optJSONObject(i);
                if (rule == null) {
                    continue;
                }
                if (!matchesRomName(rule) || !isSdkSupported(rule)) {
                    continue;
                }
                String action = rule.optString(decodeString("").intern());
                AppDownloadInfo result;
                if (decodeString("").intern().equals(action)
                        || decodeString("").intern().equals(action)) {
                    result = resolveSimpleResult(rule);
                    lastResult = result.versionCode;
                    if (result.versionCode == 0) {
                        break;
                    }
                } else if (decodeString("").intern().equalsIgnoreCase(action)) {
                    result = parseResult(rule);
                    lastResult = result.versionCode;
                    if (result.versionCode == 0) {
                        break;
                    }
                }
            }
        }
        return lastResult;
    }

    /**
     * A null rule or a missing or negative minimum passes. A minimum of 26 on a device at SDK 25
     * fails; at 26 or above it passes.
     */
    private static boolean isSdkSupported(JSONObject rule) {
        String KEY = decodeString("").intern();
        if (rule == null) {
            return true;
        }

        int checkSdk = rule.optInt(KEY, -1);
        if (checkSdk < 0) {
            return true;
        }

        if (Build.VERSION.SDK_INT < checkSdk) {
            return false;
        }
        return true;
    }

    /**
     * Checks the rule's package conditions first: an exception gives code 4 with the message in
     * downloadUrl, and a failed check gives code 2. If the package name equals one fixed value,
     * that fixed target is tried with LaunchHandlerFactory.tryLaunch. Otherwise another field is
     * split into candidate names tried in order, and each failure appends 3. Starting from -1,
     * three failures give 3, 33, 333; any success sets 0 and returns at once.
     */
    private static AppDownloadInfo resolveSimpleResult(JSONObject ruleObj) {
        AppDownloadInfo result = new AppDownloadInfo();
        if (ruleObj == null) {
            return result;
        }
        String PKG_NAME = decodeString("").intern();
        String RULES_KEY = decodeString("").intern();

        String packageName = ruleObj.optString(PKG_NAME);
        result.packageName = packageName;
        JSONArray rules = ruleObj.optJSONArray(RULES_KEY);

        boolean rulesMatched = false;
        try {
            rulesMatched = checkRules(rules);
        } catch (Throwable t) {
            result.downloadUrl = decodeString("").intern() + errorMessage(t);
            appendCode(result, 4);
            return result;
        }
        if (!rulesMatched) {
            appendCode(result, 2);
            return result;
        }
        if (decodeString("").intern().equals(packageName)) {
            // filePath holds the target name or list that was tried, so callers can see it in the
            // result.
            result.filePath = decodeString("").intern();
            if (LaunchHandlerFactory.tryLaunch(DownloadManager.getAppContext(), decodeString("").intern(), ruleObj)) {
                result.versionCode = 0;
                return result;
            } else {
                appendCode(result, 3);
            }
        } else {
            String filePath = ruleObj.optString(decodeString("").intern());
            result.filePath = filePath;
            if (!TextUtils.isEmpty(filePath)) {
                String[] pkgs = filePath.split(decodeString("").intern());
                for (String pkg : pkgs) {
                    if (LaunchHandlerFactory.tryLaunch(DownloadManager.getAppContext(), pkg, ruleObj)) {
                        result.versionCode = 0;
                        return result;
                    }
                    appendCode(result, 3);
                }
            }
        }
        return result;
    }

    /**
     * Needs a save path and a handler for a fixed target. Codes: 3 when the handler is missing or
     * unavailable, 6 when the marker file cannot be prepared, 1 when the start fails, 0 on
     * success. A null intent returns false and leaves the code as it was.
     */
    private static boolean jumpToInstaller(Context context, DownloadInfo dlInfo, JSONObject ruleObj, AppDownloadInfo result) {
        if (context == null || ruleObj == null) {
            return false;
        }
        String savePath = dlInfo.getSavePath();
        if (TextUtils.isEmpty(savePath)) {
            return false;
        }
        result.appName = decodeString("").intern();
        BaseIntentHandler intentHandler = LaunchHandlerFactory.createHandler(context, decodeString("").intern(), ruleObj, dlInfo);
        if (intentHandler == null || !intentHandler.isAvailable()) {
            result.versionCode = 3;
            return false;
        }
        Intent intent = intentHandler.buildIntent();
        if (intent == null) {
            return false;
        }
        // The marker file is prepared in the save path before the installer starts.
        boolean createFile = prepareMarkerFile(new File(savePath), dlInfo, ruleObj);
        boolean startActivity;
        if (createFile) {
            startActivity = startInstall(context, intent);
            if (startActivity) {
                result.versionCode = 0;
                return true;
            } else {
                result.versionCode = 1;
                return false;
            }
        } else {
            result.versionCode = 6;
            return false;
        }
    }

    /**
     * Splits the candidate list and tries each name in order, stopping at the first activity that
     * starts. A null handler is skipped with only a separator logged; a null intent appends 3, a
     * marker failure 6, and a thrown start 1 with the error text. On failure the log goes into
     * downloadUrl; on success appName gets the winning name and the code is reset to 0, dropping
     * the digits from earlier tries.
     */
    private static boolean tryIntentCandidates(Context context, DownloadInfo dlInfo, JSONObject ruleObj, AppDownloadInfo result) {
        if (context == null || ruleObj == null) {
            return false;
        }
        String key = decodeString("").intern();
        String pkgList = ruleObj.optString(key);
        result.filePath = pkgList;
        if (TextUtils.isEmpty(pkgList)) {
            return false;
        }
        String splitter = decodeString("").intern();
        String[] splits = pkgList.split(splitter);

        String savePath = dlInfo.getSavePath();
        if (TextUtils.isEmpty(savePath)) {
            return false;
        }
        File saveDir = new File(savePath);

        boolean launch = false;
        StringBuilder log = new StringBuilder();

        String targetPkg = null;
        for (String pkg : splits) {
            BaseIntentHandler handler = LaunchHandlerFactory.createHandler(context, pkg, ruleObj, dlInfo);
            if (handler != null) {
                Intent intent = handler.buildIntent();
                if (intent != null) {
                    boolean createFile = prepareMarkerFile(saveDir, dlInfo, ruleObj);
                    if (createFile) {
                        try {
                            // swallowErrors is false here so a failed start throws into the catch
                            // below and is logged per candidate.
                            startActivitySafely(context, intent, false);
                            launch = true;
                            targetPkg = pkg;
                            break;
                        } catch (Throwable throwable) {
                            log.append(pkg).append(decodeString("").intern()).append(errorMessage(throwable));
                            appendCode(result, 1);
                        }
                    } else {
                        appendCode(result, 6);
                        log.append(pkg).append(decodeString("").intern());
                    }
                } else {
                    log.append(pkg).append(decodeString("").intern());
                    appendCode(result, 3);
                }
            }
            log.append(decodeString("").intern());
        }
        if (!launch) {
            result.downloadUrl = log.toString();
        } else {
            result.appName = targetPkg;
            result.versionCode = 0;
        }
        return launch;
    }

    public static void setListener(InstallResultListener listener) {
        UnknownSourceInstaller.listener = listener;
    }

    /**
     * Runs the same package-condition check as resolveSimpleResult (4 on exception, 2 on failure)
     * but launches nothing; a pass sets code 0.
     */
    private static AppDownloadInfo parseResult(JSONObject ruleObj) {
        AppDownloadInfo result = new AppDownloadInfo();
        if (ruleObj == null) {
            return result;
        }
        String PKG_NAME = decodeString("").intern();
        String RULES_KEY = decodeString("").intern();

        String packageName = ruleObj.optString(PKG_NAME);
        result.packageName = packageName;
        JSONArray rules = ruleObj.optJSONArray(RULES_KEY);
        boolean rulesMatched = false;
        try {
            rulesMatched = checkRules(rules);
        } catch (Throwable t) {
            result.downloadUrl = decodeString("").intern() + errorMessage(t);
            appendCode(result, 4);
            return result;
        }
        if (!rulesMatched) {
            appendCode(result, 2);
            return result;
        }
        result.versionCode = 0;
        return result;
    }

    /**
     * Reads a file name from this download's settings and creates an empty file of that name in
     * dir, asking for it to be deleted on exit only when the file is newly created. Returns true
     * when no name is set or creation does not throw, even if the file already exists; false only
     * for a null dir or an IOException.
     */
    private static boolean prepareMarkerFile(File dir, DownloadInfo dlInfo, JSONObject ruleObj) {
        boolean success = false;
        if (dir == null) {
            return success;
        }
        String dirPath = dir.getPath();
        String markerFileName = null;
        JSONObject settings = SettingsProvider.get(dlInfo.getId()).getJSONObject(decodeString("").intern());
        if (settings != null) {
            markerFileName = settings.optString(decodeString("").intern());
        }

        File markerFile = null;
        if (!TextUtils.isEmpty(markerFileName) && !TextUtils.isEmpty(markerFileName)) {
            markerFile = new File(dirPath + File.separator + markerFileName);
        }
        try {
            if (markerFile != null) {
                if (markerFile.createNewFile()) {
                    markerFile.deleteOnExit();
                }
            }
            success = true;
        } catch (IOException ignore) {
        }
        return success;
    }

    /**
     * Texts longer than 800 characters are cut to their first 500; texts up to 800 are returned
     * whole. t must not be null.
     */
    public static String errorMessage(Throwable t) {
        String msg = t.toString();
        if (msg.length() > 800) {
            return msg.substring(0, 500);
        }
        return msg;
    }

    /**
     * Adds one decimal digit to the code, with -1 meaning empty. From -1, codes 3 then 6 give 3
     * then 36; from an earlier 0, adding 3 gives 3.
     */
    private static void appendCode(AppDownloadInfo info, int code) {
        if (info.versionCode != -1) {
            info.versionCode = info.versionCode * 10 + code;
        } else {
            info.versionCode = code;
        }
    }

    /**
     * Removing the old listener first keeps at most one pending check registered with
     * ForegroundTracker.
     */
    private static void scheduleInstallCheck(Context context, Intent launchIntent, JSONObject config, InstallCondition condition) {
        if (task != null) {
            ForegroundTracker.getInstance().removeListener(task);
            task = null;
        }
        task = new InstallCheckListener(context, launchIntent, config, condition);
        ForegroundTracker.getInstance().addListener(task);
    }

    /**
     * Opens the guide activity only while installs from unknown sources are not allowed, at most
     * maxCount times as counted in shared preferences; maxCount 0 or less turns it off. With
     * maxCount 2 and a stored count of 2 it returns false. When installs are already allowed it
     * returns false and leaves result unchanged.
     */
    public static boolean launchUnknownSourceActivity(Context context, Intent originalIntent, JSONObject ruleObj, AppDownloadInfo result) {
        if (context == null || ruleObj == null) {
            return false;
        }
        String EXTRA_LAUNCH_INTENT = decodeString("").intern();
        String EXTRA_LAUNCH_CONFIG = decodeString("").intern();
        String MAX_COUNT_KEY = decodeString("").intern();
        String LAUNCH_UNKNOWN_SOURCE_COUNT = decodeString("").intern();

        int maxCount = ruleObj.optInt(MAX_COUNT_KEY, 0);
        if (maxCount <= 0) {
            return false;
        }
        SharedPreferences spf = context.getSharedPreferences(decodeString("").intern(), Context.MODE_PRIVATE);
        int launchCount = spf.getInt(LAUNCH_UNKNOWN_SOURCE_COUNT, 0);

        if (launchCount >= maxCount) {
            return false;
        }
        boolean allowed = canInstallUnknownSources(context);
        if (!allowed) {
            // The counter goes up before the start is tried, so failed starts count against the
            // limit too.
            spf.edit().putInt(LAUNCH_UNKNOWN_SOURCE_COUNT, launchCount + 1).apply();
            Intent intent = new Intent(context, JumpUnknownSourceActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The original intent and the rule JSON travel as extras so the guide activity can go
            // on from there.
            intent.putExtra(EXTRA_LAUNCH_INTENT, originalIntent);
            intent.putExtra(EXTRA_LAUNCH_CONFIG, ruleObj.toString());
            try {
                startActivitySafely(context, intent, false);

                if (result != null) {
                    result.versionCode = 0;
                }
                return true;
            } catch (Throwable throwable) {
                if (result != null) {
                    result.versionCode = 1;
                    result.downloadUrl = decodeString("").intern() + errorMessage(throwable);
                }
            }
            return false;
        } else {
            return false;
        }
    }

    // Only swallows start failures when swallowErrors is set; otherwise they reach the caller.
    public static boolean startActivitySafely(Context context, Intent intent, boolean swallowErrors) {
        if (context == null || intent == null) {
            return false;
        }
        if (swallowErrors) {
            try {
                intent.putExtra(decodeString("").intern(), true);
                context.startActivity(intent);
                return true;
            } catch (Throwable t) {
                return false;
            }
        }
        // Both paths put the same boolean extra on the caller's intent before starting it, so the
        // passed intent is changed.
        intent.putExtra(decodeString("").intern(), true);
        context.startActivity(intent);
        return true;
    }

    /**
     * Links foreground changes to the handler. Going to the background below SDK 29 starts polling
     * and, for a delay of 1 to 59 seconds (default 10), schedules a fallback launch. Returning to
     * the foreground asks for an immediate launch if none has happened, then unregisters this
     * listener and clears the static task.
     */
    private static class InstallCheckListener implements ForegroundTracker.ForegroundListener {
        private final InstallCheckHandler handler;
        private JSONObject config;
        private final int timeoutMs;


        public InstallCheckListener(Context context, Intent intent, JSONObject config, InstallCondition condition) {
            this.config = config;
            // Defaults to 1000 ms and is used as the polling interval; values outside 1 to 10000
            // turn polling off in the handler.
            this.timeoutMs = config.optInt(decodeString("").intern(), 1000);
            this.handler = new InstallCheckHandler(context, intent, condition, timeoutMs);
        }

        @Override
        public void onForeground() {
            if (!this.handler.launched) {
                Message msg2 = Message.obtain();
                msg2.what = 2;
                handler.handler.sendMessage(msg2);
            }
            ForegroundTracker.getInstance().removeListener(this);
            UnknownSourceInstaller.task = null;
        }

        @Override
        public void onBackground() {
            if (Build.VERSION.SDK_INT < 29) {
                int fallbackTriggerDelay = config.optInt(decodeString("").intern(), 10);
                Message msg = Message.obtain();
                msg.what = 1;
                handler.handler.sendMessage(msg);

                if (fallbackTriggerDelay > 0 && fallbackTriggerDelay < 60) {
                    Message msg2 = Message.obtain();
                    msg2.what = 2;
                    // The delay is in seconds: 10 becomes 10000 ms.
                    handler.handler.sendMessageDelayed(msg2, fallbackTriggerDelay * 1000);
                }
            }
        }

        /**
         * Runs on the main looper through WeakHandler. Message 1 submits a ConditionPoller to the
         * default executor. Message 2 drops pending messages, cancels the poller and starts the
         * install intent once. The launched flag stops a second start when both the foreground
         * event and a fallback or poll send message 2.
         */
        private static class InstallCheckHandler implements WeakHandler.MessageCallback {
            private final Context context;
            private final Intent intent;
            private final InstallCondition condition;
            private final Handler handler;
            private final long timeoutMs;
            private Future<Boolean> future;
            private boolean launched = false;

            public InstallCheckHandler(Context context, Intent intent, InstallCondition condition, long timeoutMs) {
                this.context = context;
                this.intent = intent;
                this.condition = condition;
                this.handler = new WeakHandler(Looper.getMainLooper(), this);
                this.timeoutMs = timeoutMs;
            }

            @Override
            public void onMessage(Message msg) {
                if (msg != null) {
                    if (msg.what == 1) {
                        if (this.timeoutMs <= 0 || this.timeoutMs > 10000) {
                            return;
                        }
                        future = DownloadManager.getDefaultExecutor().submit(new ConditionPoller(this.handler, this.context, this.condition, timeoutMs));
                    } else if (msg.what == 2) {
                        // Removing pending 1 and 2 ends the polling loop and any waiting fallback,
                        // so no later message can start the intent again.
                        handler.removeMessages(2);
                        handler.removeMessages(1);
                        if (future != null) {
                            future.cancel(true);
                        }
                        if (!launched) {
                            startInstall(context, intent);
                            launched = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks the condition once per call on an executor thread. If it holds, it posts message 2 to
     * launch; if not, it posts message 1 after delayMs, so the handler submits a new poller. The
     * loop runs until the condition holds or message 2 arrives. The result is always false and
     * errors are swallowed.
     */
    private static class ConditionPoller implements Callable<Boolean> {
        private final Context context;
        private final Handler handler;
        private final InstallCondition condition;
        private final long delayMs;

        public ConditionPoller(Handler handler, Context context, InstallCondition condition, long delayMs) {
            this.context = context;
            this.condition = condition;
            this.handler = handler;
            this.delayMs = delayMs;
        }

        @Override
        public Boolean call() throws Exception {
            try {
                if (condition == null || this.delayMs <= 0 || this.delayMs > 10000) {
                    return false;
                }
                boolean complete = false;
                if (context != null) {
                    complete = condition.check(context);
                }
                Message msg = Message.obtain();
                if (complete) {
                    msg.what = 2;
                    handler.sendMessage(msg);
                } else {
                    msg.what = 1;
                    handler.sendMessageDelayed(msg, delayMs);
                }
            } catch (Throwable ignore) {
            }
            return false;
        }
    }

    /**
     * Errors are swallowed, so a failed start only shows as false.
     */
    private static boolean startInstall(Context context, Intent intent) {
        return startActivitySafely(context, intent, true);
    }

    /**
     * An empty rule value passes, and an unknown current ROM fails. Otherwise the rule value must
     * contain the current ROM type, ignoring case: rule "romx|romy" with current "ROMY" passes.
     */
    private static boolean matchesRomName(JSONObject rule) {
        if (rule == null) {
            return true;
        }
        String KEY = decodeString("").intern();
        String checkRom = rule.optString(KEY);
        if (TextUtils.isEmpty(checkRom)) {
            return true;
        }

        String currentRom = RomDetector2.getRomType();
        if (TextUtils.isEmpty(currentRom)) {
            return false;
        }

        if (checkRom.toLowerCase().contains(currentRom.toLowerCase())) {
            return true;
        }

        return false;
    }

    /**
     * Uses the secure setting on a matching ROM below SDK 26, and canRequestPackageInstalls on SDK
     * 26 or above when the app also targets 26 or above. Every other case, a null context and any
     * error count as allowed.
     */
    public static boolean canInstallUnknownSources(Context context) {
        if (context == null) {
            return true;
        }
        try {
            if (RomDetector2.matchesRomA() && Build.VERSION.SDK_INT < 26) {
                return isUnknownSourcesEnabled(context);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
                return canInstallPackages(context);
            }
        } catch (Throwable ignore) {
        }
        return true;
    }

    /**
     * Returns true only when the settings screen was started. The condition listener is registered
     * before the screen opens so the trip to the background is caught. If installs are already
     * allowed, the device is below SDK 26 without the ROM match, or anything throws, it returns
     * false without opening anything.
     */
    public static boolean launchWithGuard(Context context, Intent originalIntent, JSONObject config) {
        try {
            if (RomDetector2.matchesRomA() && Build.VERSION.SDK_INT < 26) {
                if (!isUnknownSourcesEnabled(context)) {
                    SecuritySettingsIntentFactory installHandler = new SecuritySettingsIntentFactory(context);
                    boolean success = installHandler.isAvailable();
                    if (success) {
                        scheduleInstallCheck(context, originalIntent, config, new InstallCondition() {
                            @Override
                            public boolean check(Context context) {
                                return isUnknownSourcesEnabled(context);
                            }
                        });
                        Intent forceInstall = installHandler.buildIntent();
                        return startInstall(context, forceInstall);
                    }
                    return false;
                }
                return false;
            } else if (Build.VERSION.SDK_INT >= 26) {
                if (context.getApplicationInfo().targetSdkVersion >= 26) {
                    if (!canInstallPackages(context)) {
                        UnknownAppSourcesIntentFactory installHandler = new UnknownAppSourcesIntentFactory(context);
                        boolean success = installHandler.isAvailable();
                        if (success) {
                            scheduleInstallCheck(context, originalIntent, config, new InstallCondition() {
                                @Override
                                public boolean check(Context context) {
                                    return canInstallPackages(context);
                                }
                            });
                            Intent intent = installHandler.buildIntent();
                            return startInstall(context, intent);
                        }
                        return false;
                    } else {
                        return false;
                    }
                }
            }
        } catch (Throwable ignore) {
        }
        return false;
    }

    /**
     * Below SDK 26, with a null context or on error, installs count as allowed.
     */
    private static boolean canInstallPackages(Context context) {
        if (context == null) {
            return true;
        }
        boolean isAllowed = true;
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                isAllowed = context.getPackageManager().canRequestPackageInstalls();
            }
        } catch (Throwable ignore) {
        }
        return isAllowed;
    }

    /**
     * Reads a secure setting, with 1 when it is missing; a value above 0, a null context or an
     * error counts as enabled.
     */
    private static boolean isUnknownSourcesEnabled(Context context) {
        if (context == null) {
            return true;
        }
        try {
            int status = Settings.Secure.getInt(context.getContentResolver(), decodeString("").intern(), 1);
            return status > 0;
        } catch (Throwable ignore) {
            return true;
        }
    }

    /**
     * Called by ConditionPoller on an executor thread, not the main thread.
     */
    interface InstallCondition {
        boolean check(Context context);
    }

    /**
     * Called at once from dispatchAction on the caller's thread.
     */
    public interface InstallResultListener {
        void onResult(DownloadInfo info, AppDownloadInfo result);
    }

    /**
     * Splits the names, skips empty ones, and returns the first one found through the cache;
     * errors are swallowed and give null.
     */
    public static PackageInfoHelper.AppInfo findRule(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        PackageInfoHelper.AppInfo info = null;
        try {
            String[] pkgs = pkgName.split(decodeString("").intern());
            if (pkgs != null) {
                for (String pkg : pkgs) {
                    if (TextUtils.isEmpty(pkg)) {
                        continue;
                    }
                    info = getRule(pkg);
                    if (info != null) {
                        break;
                    }
                }
            }
        } catch (Throwable ignore) {
        }
        return info;
    }

    /**
     * Reads this download's rule array and stops at the first rule that dispatchAction reports as
     * started; a missing array or no started rule gives false.
     */
    protected static boolean tryLaunchFromConfig(Context context, DownloadInfo dlInfo, Intent baseIntent, boolean isAlarmTrigger) {
        JSONArray rules = SettingsProvider.get(dlInfo.getId()).getJSONArray(decodeString("").intern());
        if (rules != null) {
            int length = rules.length();
            for (int i = 0; i < length; i++) {
                JSONObject rule = rules.optJSONObject(i);
                if (rule == null) {
                    continue;
                }
                if (!matchesRomName(rule) || !isSdkSupported(rule)) {
                    continue;
                }
                if (dispatchAction(context, dlInfo, baseIntent, rule, isAlarmTrigger)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Decodes an obfuscated string literal.
    private static String decodeString(String encoded) {
        // Maps each character by its position modulo 4: the first three positions are XORed with
        // fixed constants and the fourth is bit-inverted, and the char cast keeps only the low 16
        // bits. Every caller interns the output.
        StringBuilder result = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x4edf9));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x59dfa8bb));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0xae538688));
                    break;
                default:
                    result.append((char) ~chars[i]);
                    break;
            }
        }

        return result.toString();
    }
}
