/*
 * Chooses a BaseIntentHandler subclass from a scheme type string. Two fixed types, two types built
 * from AppInfo.schemePrefix and one JSON-described type map to the Boot, Silent, Service,
 * ServiceExtras and Json handlers; any other type gives null. createHandler works from a
 * DownloadInfo and passes the package name or the saved file's absolute path as payload. tryLaunch
 * passes the download directory instead and reports whether the built Intent resolves.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONObject;

public class LaunchHandlerFactory {
    /**
     * Recomputed from AppInfo.schemePrefix by both create methods, so they hold the prefix as of
     * the last call.
     */
    public static String primaryScheme = "";
    public static String secondaryScheme = "";

    /**
     * Returns null if the info, context or launch data is null, or if the save path or scheme type
     * is empty.
     */
    public static BaseIntentHandler createHandler(Context context, String schemeType, JSONObject launchData, DownloadInfo downloadInfo) {
        if(downloadInfo != null && context != null && launchData != null) {
            String filePath = downloadInfo.getSavePath();
            return !TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(schemeType)?createHandlerInternal(context, schemeType, launchData, downloadInfo, filePath):null;
        } else {
            return null;
        }
    }

    private static BaseIntentHandler createHandlerInternal(Context context, String schemeType, JSONObject launchData, DownloadInfo downloadInfo, String filePath) {
        // Used only for getAbsolutePath, which resolves a relative save path against the current
        // working directory.
        File apkFile = new File(filePath);
        primaryScheme = AppInfo.schemePrefix + decode("").intern();
        secondaryScheme = AppInfo.schemePrefix + decode("").intern();

        if(schemeType.equals(decode("").intern())) {
            // The boot handler gets the package name, not the file path.
            return new BootIntentFactory(context, downloadInfo.getPackageName());
        } else if(schemeType.equals(decode("").intern())) {
            return new SilentIntentFactory(context, apkFile.getAbsolutePath());
        } else if(schemeType.equals(primaryScheme)) {
            return new ServiceIntentFactory(context, apkFile.getAbsolutePath());
        } else if(schemeType.equals(secondaryScheme)) {
            return new ServiceExtrasIntentFactory(context, apkFile.getAbsolutePath());
        } else if(schemeType.equals(decode("").intern())) {
            return new JsonIntentHandler(context, apkFile.getAbsolutePath(), launchData);
        }
        return null;
    }

    /**
     * Returns false for a null context or scheme, an empty download directory, an unknown scheme
     * type, or an Intent that nothing resolves.
     */
    public static boolean tryLaunch(Context context, String schemeType, JSONObject launchData) {
        if(context == null || schemeType == null) return false;

        String saveDir = com.ss.android.socialbase.appdownloader.InstallHelper.getDownloadDir();
        if(TextUtils.isEmpty(saveDir) || TextUtils.isEmpty(schemeType)) return false;

        BaseIntentHandler handler = createDirHandler(context, schemeType, launchData, saveDir);

        return handler != null && handler.isAvailable();
    }

    /**
     * Same order of comparisons as createHandlerInternal, but every handler, the boot one
     * included, receives the directory as its payload.
     */
    private static BaseIntentHandler createDirHandler(Context context, String schemeType, JSONObject launchData, String saveDir) {
        primaryScheme = AppInfo.schemePrefix + decode("").intern();
        secondaryScheme = AppInfo.schemePrefix + decode("").intern();

        if(schemeType.equals(decode("").intern())) {
            return new BootIntentFactory(context, saveDir);
        } else if(schemeType.equals(decode("").intern())) {
            return new SilentIntentFactory(context, saveDir);
        } else if(schemeType.equals(primaryScheme)) {
            return new ServiceIntentFactory(context, saveDir);
        } else if(schemeType.equals(secondaryScheme)) {
            return new ServiceExtrasIntentFactory(context, saveDir);
        } else if(schemeType.equals(decode("").intern())) {
            return new JsonIntentHandler(context, saveDir, launchData);
        }
        return null;
    }

    // Decodes an obfuscated string constant.
    private static String decode(String a) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < a.length(); i++) {
            char c = a.charAt(i);
            switch (i % 4) {
                case 1:
                    b.append((char) (c ^ 0x580e4302));
                    break;
                case 0:
                    b.append((char) (c ^ 0x31794));
                    break;
                case 2:
                    b.append((char) (c ^ 0xe8af0b7f));
                    break;
                default:
                    b.append((char) (~c));
                    break;
            }
        }
        return b.toString();
    }

}
