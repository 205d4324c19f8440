package com.umeng.download.pro;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.utils.HashUtils;

import java.io.File;

/** Compares a downloaded APK with the app that was installed, by the MD5 of their files. */
public final class ProxyHook {

    private ProxyHook() {
    }

    /** @return the MD5 of the file at the path, or of the installed APK of the package, or null */
    public static String getFileHash(String pathOrPackage) {
        if (TextUtils.isEmpty(pathOrPackage)) {
            return null;
        }
        File file = new File(pathOrPackage);
        if (!file.isFile()) {
            String apkPath = getApkPath(pathOrPackage);
            file = apkPath == null ? null : new File(apkPath);
        }
        return file == null || !file.isFile() ? null : HashUtils.fileMd5(file);
    }

    /** @return the path of the package's installed APK, or null when it is not installed */
    public static String getApkPath(String packageName) {
        try {
            return AdConfig.getContext().getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    /** @return 0 when the APK at the path has the hash, 1 when it differs, 2 when either is unknown */
    public static int checkFile(String hash, String apkPath) {
        String installed = apkPath == null ? null : getFileHash(apkPath);
        if (TextUtils.isEmpty(hash) || TextUtils.isEmpty(installed)) {
            return 2;
        }
        return hash.equalsIgnoreCase(installed) ? 0 : 1;
    }
}
