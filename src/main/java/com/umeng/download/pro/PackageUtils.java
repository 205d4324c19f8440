/*
 * Static helpers for a download flow that ask PackageManager whether an app is installed and at
 * which version, and what an APK file on disk holds: its package name, version code, icon and
 * signatures. They also compare two version strings segment by segment. checkAppUpdate ties these
 * together. It looks up the installed package through the context from AdConfig, sets the status
 * to active, and, when the update config enables version checks, sets it to done if
 * isVersionSatisfied fails. isDownloadReady and isTaskReady only read isActive on that result. The
 * remaining helpers copy and merge JSONObjects, trim strings, convert dp to pixels and send
 * throwables as error events to the AdConfig event monitor.
 */
package com.umeng.download.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageUtils {
    /**
     * Lowercase hexadecimal digits, indexed by a nibble value from 0 to 15.
     */
    static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
            'e', 'f',
    };

    private static Object[] EMPTY_ARRAY = new Object[0];
    private static Object[] objectPool = new Object[73];
    private static String textValue = null;

    /**
     * Shallow copy: each top-level key is put into a fresh object, so nested JSONObject or
     * JSONArray values are the same references as in the source.
     */
    public static JSONObject copyJson(JSONObject source) {
        return mergeJson(source, new JSONObject());
    }

    /**
     * Puts every key of source into target and overwrites keys that target already has. It returns
     * target itself, so calls can be chained. If either side is null, nothing is copied and target
     * is returned as given. A JSONException ends the loop partway, and the keys copied so far stay
     * in target.
     */
    public static JSONObject mergeJson(JSONObject source, JSONObject target) {
        if (source != null && target != null) {
            try {
                Iterator<String> keys = source.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    target.put(key, source.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return target;
    }

    /**
     * Scans left to right and returns the first argument that is neither null nor empty. If none
     * qualifies, it returns a constant built by decodeString.
     */
    public static String firstNonEmpty(String... args) {
        for (String content : args) {
            if (!TextUtils.isEmpty(content)) {
                return content;
            }
        }
        return decodeString("").intern();
    }

    /**
     * Unlike firstNonEmpty, there is no fallback value: a null array, or an array whose elements
     * are all null, raises IllegalArgumentException.
     */
    public static <T> T firstNonNull(T... args) {
        if (args == null) {
            throw new IllegalArgumentException(decodeString("").intern());
        }

        for (T content : args) {
            if (content != null) {
                return content;
            }
        }
        throw new IllegalArgumentException(decodeString("").intern());
    }

    /**
     * Returns null when the package has no launch entry. Otherwise it makes sure the intent
     * carries a category built by decodeString and adds NEW_TASK, which startActivity needs when
     * the caller is not an Activity.
     */
    public static Intent getLaunchIntent(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) return null;
        if (!intent.hasCategory(decodeString("").intern())) {
            intent.addCategory(decodeString("").intern());
        }

        // Clears the package restriction; the component that getLaunchIntentForPackage set still
        // names the target activity.
        intent.setPackage(null);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    /**
     * True when at least one activity matches with MATCH_DEFAULT_ONLY, which is the set that
     * startActivity considers. Any exception, including one from a null context, gives false
     * instead of propagating.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        try {
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> infos = packageManager
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return (infos != null) && (!infos.isEmpty());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The same algorithm name is used for the key spec and for the Mac, for example HmacSHA256. An
     * unknown name or an unusable key throws instead of returning a value.
     */
    public static byte[] hmacDigest(byte[] msg, byte[] key, String algorithm) throws Exception {
        SecretKeySpec signingKey = new SecretKeySpec(key, algorithm);
        Mac mac = Mac.getInstance(algorithm);
        mac.init(signingKey);
        return mac.doFinal(msg);
    }

    /**
     * Later objects win on duplicate keys: merging {a:1} and then {a:2,b:3} gives {a:2,b:3}. Null
     * entries are skipped. A null or empty argument list gives an empty object, never null.
     */
    public static JSONObject mergeAllJson(JSONObject... arr) {
        JSONObject merged = new JSONObject();
        if (arr == null || arr.length == 0) return merged;
        for (JSONObject src : arr) {
            if (src == null) continue;
            mergeJson(src, merged);
        }
        return merged;
    }

    /**
     * Returns 1, 0 or -1 when versionA is greater, equal or less. It returns -2 when either string
     * is empty or when a compared segment does not parse as an integer.
     */
    public static int compareVersion(String versionA, String versionB) {
        try {
            if (TextUtils.isEmpty(versionA) ||
                    TextUtils.isEmpty(versionB)) {
                return -2;
            }

            // Identical strings return 0 before any parsing, so two equal non-numeric strings
            // still compare as equal.
            if (versionA.equals(versionB)) {
                return 0;
            } else {
                // The separator comes from decodeString. Segments are compared as integers from
                // the left, and the first difference decides the result.
                String[] arr1 = versionA.split(decodeString("").intern());
                String[] arr2 = versionB.split(decodeString("").intern());
                int compareResult = 0;
                int minLength = Math.min(arr1.length, arr2.length);
                int position = 0;
                for (; position < minLength; position++) {
                    int num1 = Integer.parseInt(arr1[position]);
                    int num2 = Integer.parseInt(arr2[position]);
                    // Only the sign of this difference is used after the loop.
                    compareResult = num1 - num2;
                    if (compareResult != 0) {
                        break;
                    }
                }
                // The shared prefix is equal, so only non-zero trailing segments matter: [1,2,0]
                // equals [1,2], while [1,2,1] is greater than [1,2].
                if (compareResult == 0) {
                    for (int i = position; i < arr1.length; i++) {
                        if (Integer.parseInt(arr1[i]) > 0) {
                            return 1;
                        }
                    }
                    for (int i = position; i < arr2.length; i++) {
                        if (Integer.parseInt(arr2[i]) > 0) {
                            return -1;
                        }
                    }
                    return 0;
                } else {
                    return compareResult > 0 ? 1 : -1;
                }
            }
        } catch (Exception ignore) {
        }

        // Reached only through the catch, for example when Integer.parseInt rejects a segment such
        // as "beta".
        return -2;
    }

    /**
     * Reads the targetSdkVersion of the calling app itself, and gives 0 if the lookup of its own
     * package fails.
     */
    public static int getTargetSdkVersion(Context context) {
        int targetSdkVersion;
        try {
            targetSdkVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            targetSdkVersion = 0;
        }
        return targetSdkVersion;
    }

    /**
     * Gives the total size in bytes of the filesystem that holds path, not the size of the file.
     * It returns -1 for a null path or when StatFs throws.
     */
    public static long getTotalSpace(File path) {
        if (path == null) return -1;
        long fileSize = -1;
        StatFs statfs;
        try {
            statfs = new StatFs(path.getAbsolutePath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                fileSize = statfs.getTotalBytes();
            } else {
                // Before API 18 the size is block count times block size. The cast to long comes
                // before the multiply, so large volumes do not overflow int.
                fileSize = (long) statfs.getBlockCount() * statfs.getBlockSize();
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        return fileSize;
    }

    /**
     * A new Throwable captures the caller's current stack, which is then reported as an error
     * event even though nothing was thrown.
     */
    public static void reportCurrentStack() {
        reportThrowable(new Throwable());
    }

    /**
     * A maxLimit of 0 gives an empty string, even when source is null. A null or empty source is
     * returned unchanged. Otherwise at most maxLimit chars are kept: ("abcdef", 3) gives "abc".
     * maxLimit must not be negative for a non-empty source, because substring would then throw.
     */
    public static String truncate(String source, int maxLimit) {
        if (maxLimit == 0) return "";

        return TextUtils.isEmpty(source) ? source :
                source.length() > maxLimit ? source.substring(0, maxLimit) : source;
    }

    /**
     * First tests two prefixes built by decodeString, then the two that hasKnownPrefix tests. It
     * returns true on the first prefix that matches.
     */
    public static boolean hasKnownPrefixOrUrl(String source) {
        if (TextUtils.isEmpty(source)) return false;
        if (source.startsWith(decodeString("").intern())) {
            return true;
        }

        if (source.startsWith(decodeString("").intern())) {
            return true;
        }

        return hasKnownPrefix(source);
    }

    /**
     * Skips an activity that is already finishing, so finish is not requested twice. A null
     * activity is ignored.
     */
    public static void finishActivity(Activity activity) {
        if (activity != null &&
                !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Returns null for a null context, an empty name, or a package that is not installed.
     */
    public static Drawable getInstalledAppIcon(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationInfo(packageName, 0).loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Parses the APK at path source with GET_SIGNATURES. It gives null when the file cannot be
     * parsed or anything throws. The result can be compared with getInstalledSignatures through
     * signaturesEqual.
     */
    public static Signature[] getArchiveSignatures(Context context, String source) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo installed = packageManager.getPackageArchiveInfo(source, PackageManager.GET_SIGNATURES);
            if (installed != null) {
                return installed.signatures;
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null for null input. Otherwise it returns the full trace text that printStackTrace
     * writes, including any causes.
     */
    public static String stackTraceToString(Throwable throwable) {
        if (throwable == null) return null;
        String text = null;
        try {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            throwable.printStackTrace(printWriter);
            text = writer.toString();
        } catch (Exception ignore) {

        }

        return text;
    }

    /**
     * Same result as isFileExists: false for a null or empty path, otherwise File.exists.
     */
    public static boolean isPathExists(String source) {
        return !TextUtils.isEmpty(source) ? new File(source).exists() : false;
    }

    /**
     * -1 covers a null context, an empty name and a package that is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return -1;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            if (info != null) {
                return info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {

        }

        return -1;
    }

    /**
     * Passes the config's package name, version code and version name to checkAppUpdate and reads
     * isActive on the result. A null config gives false.
     */
    public static boolean isDownloadReady(DownloadError config) {
        return config == null ? false : checkAppUpdate(config.getPackageName(), config.getVersionCode(),
                config.getVersionName()).isActive();
    }

    /**
     * Wraps the trace text in a DownloadException with code 1 and passes it to the AdConfig event
     * monitor with a null first argument.
     */
    public static void reportThrowable(Throwable throwable) {
        String content = stackTraceToString(throwable);
        DownloadException error = new DownloadException(1, content);
        AdConfig.getEventMonitor().onError(null, error, 1);
    }

    /**
     * With no minimum at all (0 and an empty name) the check passes. A positive minVersion that
     * appVersion reaches also passes at once. Otherwise the version names decide: appVersion 5
     * with minVersion 7 still passes if versionName compares at least equal to minVersionName.
     * compareVersion's -2 for empty or unparsable names counts as failing.
     */
    private static boolean isVersionSatisfied(int appVersion,
                                              int minVersion,
                                              String versionName,
                                              String minVersionName) {
        if (minVersion == 0 && TextUtils.isEmpty(minVersionName)) return true;

        if (minVersion > 0 && appVersion >= minVersion) {
            return true;
        }

        return compareVersion(versionName, minVersionName) >= 0;
    }

    /**
     * True only when the calling thread's Looper is the main Looper.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isFileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Looks up the downloader task with session.getSourceType(), then parses the package info from
     * the task's save path and file name. It returns null when the session or task is missing or
     * parsing throws.
     */
    public static PackageInfo getDownloadedPackageInfo(SessionInfo2 session) {
        if (session == null) return null;
        DownloadInfo info = com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(AdConfig.getContext())
                .getTaskInfo(session.getSourceType());
        if (info != null) {
            try {
                PackageInfo packageInfo = com.ss.android.socialbase.appdownloader.InstallHelper.getPackageInfoFromFile(AdConfig.getContext(),
                        info, info.getSavePath(), info.getName());
                return packageInfo;
            } catch (Throwable ignore) {
            }
        }

        return null;
    }

    /**
     * True when url starts with either of two prefixes built by decodeString.
     */
    public static boolean hasKnownPrefix(String url) {
        if (TextUtils.isEmpty(url)) return false;
        if (url.startsWith(decodeString("").intern())
                || url.startsWith(decodeString("").intern())) {
            return true;
        }
        return false;
    }

    /**
     * Loads the icon of an APK file that does not need to be installed. It returns null for bad
     * input, for an archive that cannot be parsed, or when loadIcon throws.
     */
    public static Drawable getApkIcon(Context context, String archiveFilePath) {
        if (context == null || TextUtils.isEmpty(archiveFilePath)) {
            return null;
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath, 0);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            /**
             * 将源路径指向归档文件，以便从中加载图标
             */
            appInfo.sourceDir = archiveFilePath;
            appInfo.publicSourceDir = archiveFilePath;
            try {
                return appInfo.loadIcon(pm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10dp at density
     * 2.75 gives 27.5 + 0.5, which is 28 px.
     */
    public static int dipToPx(Context c, float dipValue) {
        final float scale = c.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * A null context falls back to AdConfig's. Unlike canResolveIntent, exceptions from the query
     * propagate to the caller.
     */
    public static boolean hasResolvableActivity(Context context, Intent intent) {
        if (intent == null) return false;
        if (context == null) context = AdConfig.getContext();
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }

    /**
     * True only when the APK at filePath declares packageName and its versionCode equals the
     * installed app's. It is false when the file is missing or unparsable, belongs to another
     * package, or the package is not installed.
     */
    public static boolean isSameVersionArchive(Context context, String filePath, String packageName) {
        if (context == null || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return false;
            }
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);
            if (packageInfo == null) return false;
            String currentName = packageInfo.packageName;
            if (!currentName.equals(packageName)) {
                return false;
            }

            int fileVersion = packageInfo.versionCode;
            // Reset so that a NameNotFoundException below leaves null and the method returns
            // false, instead of reusing the archive's info.
            packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (packageInfo == null) return false;
            int appVersion = packageInfo.versionCode;
            if (fileVersion == appVersion) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null context falls back to AdConfig's. Any failure of the lookup counts as not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        if (context == null) context = AdConfig.getContext();

        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (info != null) {
                installed = true;
            }
        } catch (Exception e) {

        }

        return installed;
    }

    /**
     * Returns the signatures of the installed package, or null when the lookup throws or finds
     * nothing.
     */
    public static Signature[] getInstalledSignatures(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            if (packageInfo != null) {
                return packageInfo.signatures;
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }

        return null;
    }

    /**
     * Returns what DownloadUtils2.getAvailableSpace reports for the file's absolute path. It gives
     * -1 for a null file or when that call throws.
     */
    public static long getFileSize(File file) {
        if (file == null) return -1;
        long size = -1;
        try {
            size = DownloadUtils2.getAvailableSpace(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Compares element by element, so order matters: the same signatures in a different order are
     * unequal. The same reference, including two nulls, is equal. A single null array is not
     * equal, and a null element matches only a null element.
     */
    public static boolean signaturesEqual(Signature[] a, Signature[] b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        if (a.length != b.length) return false;

        for (int i = 0; i < a.length; i++) {
            if (a[i] == null && b[i] != null
                    || a[i] != null && !a[i].equals(b[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes the package name from the archive itself. It returns true when the archive's
     * versionCode is at most the installed one's, for example archive 12 against installed 12 or
     * 15. A missing, unparsable or uninstalled package gives false.
     */
    public static boolean isArchiveNotNewer(Context context, String filePath) {
        if (context == null || filePath == null || TextUtils.isEmpty(filePath)) {
            return false;
        }

        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return false;
            }
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);
            if (packageInfo == null) return false;
            String packageName = packageInfo.packageName;
            int fileVersion = packageInfo.versionCode;
            packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (packageInfo == null) return false;
            int appVersion = packageInfo.versionCode;
            if (fileVersion <= appVersion) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the value as text, so both 42 and "42" give 42. A null object, a missing key
     * (optString gives an empty string) or text such as "4.5" gives 0.
     */
    public static long getLongValue(JSONObject object, String key) {
        if (object == null) return 0;
        long value = 0;
        try {
            String obj = object.optString(key);
            value = Long.valueOf(obj);
        } catch (Exception ignore) {

        }

        return value;
    }

    /**
     * An empty name or a package that is not installed returns a new TaskState without setting its
     * code or status. For an installed package the code is set to the installed versionCode.
     */
    public static TaskState checkAppUpdate(String packageName, int minVersionCode, String minVersionName) {
        TaskState result = new TaskState();
        if (TextUtils.isEmpty(packageName)) {
            return result;
        }

        PackageInfo packageInfo;
        try {
            PackageManager pm = AdConfig.getContext().getPackageManager();
            packageInfo = pm.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                result.setCode(packageInfo.versionCode);
                result.setStatus(TaskState.STATUS_ACTIVE);

                // The version check is opt-in: with no UpdateConfig, or with checks disabled, any
                // installed version stays active.
                UpdateConfig config = AdConfig.getUpdateConfig();
                if (config != null && config.isVersionCheckEnabled()) {
                    if (!isVersionSatisfied(packageInfo.versionCode, minVersionCode, packageInfo.versionName, minVersionName)) {
                        result.setStatus(TaskState.STATUS_DONE);
                    }
                }
            }
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Passes session.getAppVersion() as the package name, getReportPolicy() as the minimum version
     * code and getChannel() as the minimum version name to checkAppUpdate. A null session gives
     * false.
     */
    public static boolean isTaskReady(SessionInfo2 session) {
        return session == null ? false : checkAppUpdate(session.getAppVersion(),
                session.getReportPolicy(), session.getChannel()).isActive();
    }

    // XOR-based decoding of the encoded string constants
    private static String decodeString(String s) {
        // Each char is transformed by a rule that repeats every four positions: positions 0 to 2
        // are XORed with their own constants and cast back to char, and position 3 is bitwise
        // inverted. The output has the same length as the input.
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x401b2));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x5862cca8));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x50d1b401));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }

    /** @return true for the MIME type of Android packages */
    public static boolean isApkMimeType(String mimeType) {
        // Ignores case, and a null mimeType gives false because equalsIgnoreCase accepts null.
        return "application/vnd.android.package-archive".equalsIgnoreCase(mimeType);
    }
}
