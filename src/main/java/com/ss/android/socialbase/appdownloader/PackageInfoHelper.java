/*
 * Looks up an installed package through the PackageManager of DownloadManager's application
 * context and copies its label, icon, APK path, version and system flag into a plain AppInfo
 * value. getAppInfo does the lookup and hands the result to buildAppInfo for the copy. AppInfo is
 * a mutable holder whose toString joins decoded labels with each value.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.ss.android.socialbase.downloader.downloader.DownloadManager;

public final class PackageInfoHelper {

    public static AppInfo getAppInfo(String pkg) {
        try {
            PackageManager pm = DownloadManager.getAppContext()
                    .getPackageManager();

            // A null PackageManager yields null, the same result as a missing package, so callers
            // cannot tell the two apart.
            if (pm == null) {
                return null;
            }

            // Flags 0 requests only the basic PackageInfo fields, which is all that buildAppInfo
            // reads.
            PackageInfo pi = pm.getPackageInfo(pkg, 0);

            return buildAppInfo(pm, pi);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

    }

    private static AppInfo buildAppInfo(PackageManager pm, PackageInfo pi) {
        if (pi == null) {
            return null;
        }

        ApplicationInfo info = pi.applicationInfo;
        String pkg = pi.packageName;
        String label = info.loadLabel(pm).toString();
        Drawable icon = info.loadIcon(pm);
        String sourceDir = info.sourceDir;
        String versionName = pi.versionName;
        int versionCode = pi.versionCode;
        // Tests one bit of the flags word. With flags = FLAG_SYSTEM | FLAG_DEBUGGABLE, the AND
        // leaves FLAG_SYSTEM, which is non-zero, so isSystem is true; for an app without that bit
        // it is false.
        boolean isSystem = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

        return new AppInfo(pkg, label, icon, sourceDir, versionName, versionCode, isSystem);
    }

    /**
     * Mutable value object: any field can be replaced through its setter after construction, and
     * nothing is validated.
     */
    public static class AppInfo {
        private String packageName;
        private String appName;
        private Drawable icon;
        private String sourceDir;
        private String versionName;
        private int versionCode;
        private boolean system;

        @Override
        public String toString() {
            // Builds the text by alternating decoded labels with the getter values. The icon part
            // uses the Drawable's own toString, and the labels are decoded again on every call.
            return  decodeString("").intern()
                    + getPackageName()
                    + decodeString("").intern()
                    + getIcon()
                    + decodeString("").intern()
                    + getAppName()
                    + decodeString("").intern()
                    + getSourceDir()
                    + decodeString("").intern()
                    + getVersionName()
                    + decodeString("").intern()
                    + getVersionCode()
                    + decodeString("").intern()
                    + getSystem()
                    + decodeString("").intern();
        }

        public int getVersionCode() {
            return versionCode;
        }

        /**
         * Fills the fields through the public setters in an order that differs from the parameter
         * list; the order has no effect, because each setter touches only its own field.
         */
        public AppInfo(String packageName, String appName, Drawable icon, String sourceDir,
                String versionName, int versionCode, boolean isSystem) {
            setAppName(appName);
            setIcon(icon);
            setPackageName(packageName);
            setSourceDir(sourceDir);
            setVersionName(versionName);
            setVersionCode(versionCode);
            setSystem(isSystem);
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public String getSourceDir() {
            return sourceDir;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public boolean getSystem() {
            return system;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public Drawable getIcon() {
            return icon;
        }

        public void setSourceDir(String sourceDir) {
            this.sourceDir = sourceDir;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setSystem(boolean system) {
            this.system = system;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getAppName() {
            return appName;
        }

        public String getVersionName() {
            return versionName;
        }

        // Decodes an obfuscated string literal with a rotating per-position key.
        private static String decodeString(String param) {
            // Uses the same char-by-char scheme as the outer decode but with different XOR values,
            // so a string meant for one of the two methods does not come out the same through the
            // other.
            StringBuilder sb = new StringBuilder();
            char[] chars = param.toCharArray();
            for(int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        sb.append((char)(chars[i] ^ 0x43141));
                        break;
                    case 1:
                        sb.append((char)(chars[i] ^ 0x5871d426));
                        break;
                    case 2:
                        sb.append((char)(chars[i] ^ 0x85a78edd));
                        break;
                    default:
                        sb.append((char)~chars[i]);
                }
            }
            return sb.toString();
        }
    }

    // Decodes an obfuscated string literal with a rotating per-position key.
    private static String decode(String param) {
        // Chars at positions 0, 1 and 2 are XORed and cut to 16 bits by the cast, and every fourth
        // char is inverted, so the output keeps the input's length.
        StringBuilder sb = new StringBuilder();
        char[] chars = param.toCharArray();
        for(int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char)(chars[i] ^ 0x2b99d));
                    break;
                case 1:
                    sb.append((char)(chars[i] ^ 0x56bec5e4));
                    break;
                case 2:
                    sb.append((char)(chars[i] ^ 0xaf3999a0));
                    break;
                default:
                    sb.append((char)~chars[i]);
            }
        }
        return sb.toString();
    }
}
