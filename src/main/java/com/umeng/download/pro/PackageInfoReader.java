/*
 * Reads package name, version and related metadata from an APK file on disk, choosing among three
 * routes. getPackageArchiveInfo may first try reflective parsing through ReflectUtil when a
 * setting equals 1. It then uses either a lightweight parse of one binary XML entry in the archive
 * through AxmlParser, or the platform PackageManager.getPackageArchiveInfo. Failures along the way
 * go to reportError, which forwards an event with a JSON payload to the download library's global
 * listener when one is set. When the manifest route throws, it falls back to PackageManager.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ss.android.socialbase.downloader.downloader.DownloadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageInfoReader {

    /**
     * Tries the routes in order. The reflective parse runs only when the setting reads 1. If it
     * gave nothing, the manifest parser is used, but only when flag 268435456 is set and SDK_INT
     * is 21 through 25. Otherwise, or when the manifest parse throws, PackageManager is used. For
     * example, on API 23 with the flag on and the setting at 0, parseManifestInfo runs, and a
     * failure there leads to getArchiveInfoFromPm. The manifest route ignores i and fills only
     * packageName, versionName and versionCode.
     */
    public static PackageInfo getPackageArchiveInfo(Context context, File file, int i) {
        PackageInfo packageInfo = null;
        // The setting defaults to 0, so the reflective route stays off unless it is configured.
        if (SettingsProvider.getDefault().getInt(decodeString("").intern(), 0) == 1) {
            packageInfo = getPackageInfoReflect(context, file.getAbsolutePath(), i);
            if (packageInfo == null) {
                // A null from the reflective route is reported but is not fatal; control continues
                // to the other routes.
                reportError(decodeString("").intern(), decodeString("").intern());
            }
        }
        if (packageInfo != null) {
            return packageInfo;
        } else if (!DownloadUtils.hasFlag(268435456) || Build.VERSION.SDK_INT < 21 || Build.VERSION.SDK_INT >= 26) {
            return getArchiveInfoFromPm(context, file, i);
        } else {
            try {
                return parseManifestInfo(file);
            } catch (Throwable e) {
                // The failure message is reported before retrying with PackageManager, so a
                // manifest failure costs a second, full parse of the file.
                reportError(decodeString("").intern(), e.getMessage());
                return getArchiveInfoFromPm(context, file, i);
            }
        }
    }

    /**
     * Builds a parser object reflectively, parses the file, then converts the parsed package to
     * PackageInfo. It returns null if the parse result is null or any step throws; exceptions are
     * reported, not rethrown. A null from createPackageParser makes parseApkFile fail inside its
     * own catch and return null, which ends up here as null.
     */
    public static PackageInfo getPackageInfoReflect(Context context, String filePath, int flag) {
        PackageInfo parsePackage;
        try {
            Object createPackageParser = ReflectUtil.createPackageParser(filePath);
            Object parseApkFile = ReflectUtil.parseApkFile(createPackageParser, filePath, 0);
            if (parseApkFile != null) {
                // A flag of 0 skips the reflective conversion and goes straight to
                // buildPackageInfo. For other values the two mask bits are added only if neither
                // is set, e.g. flag 1 becomes 0xc0001, while 0x40001 is passed unchanged.
                if (flag != 0) {
                    // make sure both direct-boot-aware and unaware components are matched
                    parsePackage = ReflectUtil.parsePackage(createPackageParser, parseApkFile, (flag & 0xc0000) != 0 ? flag : flag | 0xc0000);
                } else {
                    parsePackage = null;
                }
                // Falls back to copying fields directly when parsePackage gave null, either
                // because flag was 0 or because the reflective call failed.
                if (parsePackage == null) {
                    return buildPackageInfo(parseApkFile, flag);
                }
                return parsePackage;
            }
        } catch (Exception e) {
            reportError(decodeString("").intern(), e.getMessage());
        }
        return null;
    }

    /**
     * Copies fields off the parsed package object by public field name through
     * ReflectUtil.getFieldValue. packageName and versionName are assigned only when non-null.
     * versionCode is unboxed unconditionally, so a null value throws, and the exception reaches
     * getPackageInfoReflect's catch. Requested permissions are read only when GET_PERMISSIONS is
     * in flag.
     */
    private static PackageInfo buildPackageInfo(Object packageObj, int flag) throws Exception {
        PackageInfo packageInfo = new PackageInfo();
        String packageName = (String) ReflectUtil.getFieldValue(packageObj, decodeString("").intern());
        if (packageName != null) {
            packageInfo.packageName = packageName;
        }
        String versionName = (String) ReflectUtil.getFieldValue(packageObj, decodeString("").intern());
        if (versionName != null) {
            packageInfo.versionName = versionName;
        }
        packageInfo.versionCode = ((Integer) ReflectUtil.getFieldValue(packageObj, decodeString("").intern())).intValue();
        if ((PackageManager.GET_PERMISSIONS & flag) != 0) {
            ArrayList permissions = (ArrayList) ReflectUtil.getFieldValue(packageObj, decodeString("").intern());
            if (permissions != null) {
                // toArray with a zero-length String array returns a correctly typed String[] sized
                // to the list.
                packageInfo.requestedPermissions = (String[]) permissions.toArray(new String[0]);
            }
        }
        packageInfo.applicationInfo = (ApplicationInfo) ReflectUtil.getFieldValue(packageObj, decodeString("").intern());
        return packageInfo;
    }

    /**
     * Delegates to the platform parser. A missing PackageManager or any throwable is reported and
     * turned into null, so getPackageArchiveInfo can return null.
     */
    private static PackageInfo getArchiveInfoFromPm(Context context, File file, int i) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            reportError(decodeString("").intern(), decodeString("").intern());
            return null;
        }
        try {
            return packageManager.getPackageArchiveInfo(file.getPath(), i);
        } catch (Throwable e) {
            reportError(decodeString("").intern(), decodeString("").intern() + e.getMessage());
            return null;
        }
    }

    /**
     * Finds one named entry in the archive, opens it with AxmlParser, advances to the first event
     * 2 and reads three attributes into a new PackageInfo. Every failure, including a missing
     * entry or an unusable version code, surfaces as ApkParseException carrying the cause's
     * message and toString. The finally block closes each resource in its own try, so one failing
     * close does not skip the rest.
     */
    public static PackageInfo parseManifestInfo(File file) {
        InputStream inputStream = null;
        ZipFile zipFile = null;
        FileInputStream fileInputStream = null;
        ZipInputStream zipInputStream = null;
        ZipEntry zipEntry = null;
        AxmlParser axmlParser = null;
        try {
            // API 24 and above stream entries in order with ZipInputStream, while older releases
            // use ZipFile's entry table. In the streaming branch the matched entry's data is read
            // straight from zipInputStream, so the loop must stop while positioned on that entry.
            if (Build.VERSION.SDK_INT >= 24) {
                fileInputStream = new FileInputStream(file);
                zipInputStream = new ZipInputStream(fileInputStream);
                while (true) {
                    zipEntry = zipInputStream.getNextEntry();
                    if (zipEntry == null) {
                        break;
                    } else if (zipEntry.isDirectory()) {
                        try {
                            zipInputStream.closeEntry();
                        } catch (Throwable ignored) {
                        }
                    } else if (decodeString("").intern().equals(zipEntry.getName())) {
                        inputStream = zipInputStream;
                        break;
                    } else {
                        try {
                            zipInputStream.closeEntry();
                        } catch (Throwable ignored) {
                        }
                    }
                }
            } else {
                zipFile = new ZipFile(file);
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    zipEntry = entries.nextElement();
                    if (!zipEntry.isDirectory() && decodeString("").intern().equals(zipEntry.getName())) {
                        inputStream = zipFile.getInputStream(zipEntry);
                        break;
                    }
                }
            }
            // After either loop, zipEntry holds the last entry seen, or null. This check therefore
            // tells a match apart from running out of entries, and inputStream is set only on a
            // match.
            if (zipEntry == null || !decodeString("").intern().equals(zipEntry.getName())) {
                throw new ApkParseException(decodeString("").intern());
            }
            axmlParser = new AxmlParser();
            axmlParser.open(inputStream);
            // Event 1 aborts with ApkParseException, event 2 stops the loop so the current
            // element's attributes are read, and any other event keeps advancing.
            while (true) {
                int event = axmlParser.next();
                if (event == 1) {
                    throw new ApkParseException(decodeString("").intern());
                } else if (event == 2) {
                    break;
                }
            }
            int count = axmlParser.getAttributeCount();
            String versionName = null;
            String versionCode = null;
            String packageName = null;
            // If a name occurs twice, the later value wins. An attribute that is never found
            // leaves its local null.
            for (int i = 0; i != count; i++) {
                if (decodeString("").intern().equals(axmlParser.getAttributeName(i))) {
                    versionName = getAttributeValue(axmlParser, i);
                } else if (decodeString("").intern().equals(axmlParser.getAttributeName(i))) {
                    versionCode = getAttributeValue(axmlParser, i);
                } else if (decodeString("").intern().equals(axmlParser.getAttributeName(i))) {
                    packageName = getAttributeValue(axmlParser, i);
                }
            }
            long code;
            try {
                code = Long.parseLong(versionCode);
            } catch (ApkParseException e) {
                code = -1L;
            }
            // A result of -1 is rejected, with the raw versionCode text appended to the message.
            if (code == -1L) {
                throw new ApkParseException(decodeString("").intern() + versionCode);
            }
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.versionName = versionName;
            packageInfo.versionCode = (int) code;
            packageInfo.packageName = packageName;
            // Only the streaming branch has a current entry to close; in the ZipFile branch
            // zipInputStream stays null.
            if (zipInputStream != null) {
                try {
                    zipInputStream.closeEntry();
                } catch (Throwable ignored) {
                }
            }
            return packageInfo;
        } catch (Throwable e) {
            // Wraps everything, including the ApkParseException thrown above, so callers see one
            // exception type.
            throw new ApkParseException(decodeString("").intern() + e.getMessage() + e.toString());
        } finally {
            if (axmlParser != null) {
                try {
                    axmlParser.close();
                } catch (Throwable ignored) {
                }
            }
            // In the streaming branch inputStream is the same object as zipInputStream, so this
            // close also closes the ZipInputStream and its underlying file stream.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable ignored) {
                }
            }
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Throwable ignored) {
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Sends an event named str to the global listener, with str2 stored under a single key of a
     * JSON object. With no listener configured, the report is dropped. A JSONException from put is
     * swallowed and the event is still sent.
     */
    private static void reportError(String str, String str2) {
        EventListener globalConfig = DownloadManager.getGlobalConfig();
        if (globalConfig != null) {
            JSONObject json = new JSONObject();
            try {
                json.put(decodeString("").intern(), str2);
            } catch (JSONException e) {
            }
            globalConfig.onEvent(str, json);
        }
    }

    /**
     * Turns one attribute into text by its value type. Type 3 uses the parser's string, and type 2
     * formats a prefix from resolvePackagePrefix together with the raw data. Types 16 to 31 print
     * the data in decimal, and any other type formats data and type together. For example, type 17
     * with data 42 yields "42".
     */
    private static String getAttributeValue(AxmlParser axmlParser, int i) {
        int type = axmlParser.getAttributeValueType(i);
        int data = axmlParser.getAttributeValueData(i);
        if (type == 3) {
            return axmlParser.getAttributeValue(i);
        }
        if (type == 2) {
            return String.format(decodeString("").intern(), new Object[]{resolvePackagePrefix(data), Integer.valueOf(data)});
        } else if (type < 16 || type > 31) {
            return String.format(decodeString("").intern(), new Object[]{Integer.valueOf(data), Integer.valueOf(type)});
        } else {
            return String.valueOf(data);
        }
    }

    /**
     * Tests the top byte of the 32-bit value; the unsigned shift keeps negative values from
     * sign-extending. For example, 0x01020000 >>> 24 is 1 and takes the first branch, while
     * 0x7f010000 >>> 24 is 127 and returns "".
     */
    private static String resolvePackagePrefix(int i) {
        if ((i >>> 24) == 1) {
            return decodeString("").intern();
        }
        return "";
    }

    /**
     * Builds the result by XOR-ing each char with one of four keys chosen by index modulo 4. The
     * char cast keeps only the low 16 bits of each result. Applying the same transform twice
     * restores the input, since XOR is its own inverse.
     */
    private static String decodeString(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] chars = str.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            switch (i % 4) {
                case 0:
                    stringBuilder.append((char) (chars[i] ^ 0x33781));
                    break;
                case 1:
                    stringBuilder.append((char) (chars[i] ^ 0x581b78ed));
                    break;
                case 2:
                    stringBuilder.append((char) (chars[i] ^ 0x1a8c60af));
                    break;
                default:
                    stringBuilder.append((char) (chars[i] ^ -1));
                    break;
            }
        }
        return stringBuilder.toString();
    }
}
