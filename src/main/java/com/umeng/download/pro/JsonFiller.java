/*
 * Writes diagnostic fields into a JSON report supplied by the caller. fillTaskInfo copies a debug
 * flag as 1 or 0 and the user agent from a SessionInfo2. fillDownloadInfo reads a nested object
 * from the per-location SettingsProvider and runs up to three package lookups through
 * UnknownSourceInstaller.findRule, recording each match's package name, version name and version
 * code, then adds ROM info. When a settings flag equals 1, it also records whether the app context
 * may install from unknown sources. Failures while writing are caught and either printed or
 * dropped.
 */
package com.umeng.download.pro;

import org.json.JSONObject;

public class JsonFiller {
    /**
     * Returns without touching the report when either argument is null.
     */
    public static void fillTaskInfo(SessionInfo2 info, JSONObject reportJson) {
        if (reportJson == null) {
            return;
        }

        if (info == null) {
            return;
        }

        // Both puts share one try, so if the first throws, the user agent is not written.
        try {
            reportJson.put(decodeString("").intern(), (info.isDebug() ? 1 : 0));
            reportJson.put(decodeString("").intern(), info.getUserAgent());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void fillDownloadInfo(JSONObject jsonObject, int location) {
        if (jsonObject == null) {
            return;
        }
        SettingsProvider store = get(location);
        // When the nested object is missing, all package and ROM fields are skipped, but the
        // unknown-source check below still runs.
        JSONObject adJson = store.getJSONObject(decodeString("").intern());
        if (adJson != null) {
            try {
                // A null lookup result skips only its own three fields; a throw from any lookup or
                // put skips everything after it in this block, ROM info included.
                com.ss.android.socialbase.appdownloader.PackageInfoHelper.AppInfo shortcutVersionInfo = com.ss.android.socialbase.appdownloader.UnknownSourceInstaller.findRule(adJson.optString(decodeString("").intern()));
                if (shortcutVersionInfo != null) {
                    jsonObject.put(decodeString("").intern(), shortcutVersionInfo.getPackageName());
                    jsonObject.put(decodeString("").intern(), shortcutVersionInfo.getVersionName());
                    jsonObject.put(decodeString("").intern(), shortcutVersionInfo.getVersionCode());
                }
                shortcutVersionInfo = com.ss.android.socialbase.appdownloader.UnknownSourceInstaller.findRule(adJson.optString(decodeString("").intern()));
                if (shortcutVersionInfo != null) {
                    jsonObject.put(decodeString("").intern(), shortcutVersionInfo.getPackageName());
                    jsonObject.put(decodeString("").intern(), shortcutVersionInfo.getVersionName());
                    jsonObject.put(decodeString("").intern(), shortcutVersionInfo.getVersionCode());
                }
                shortcutVersionInfo = com.ss.android.socialbase.appdownloader.UnknownSourceInstaller.findRule(adJson.optString(decodeString("").intern()));
                if (shortcutVersionInfo != null) {
                    jsonObject.put(decodeString("").intern(), shortcutVersionInfo.getPackageName());
                    jsonObject.put(decodeString("").intern(), shortcutVersionInfo.getVersionName());
                    jsonObject.put(decodeString("").intern(), shortcutVersionInfo.getVersionCode());
                }
                jsonObject.put(decodeString("").intern(), RomDetector2.getRomInfo());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Fallback 0 means an absent key disables the check.
        boolean unknownSourceEnable = store.getInt(decodeString("").intern(), 0) == 1;
        if (unknownSourceEnable) {
            try {
                // The permission result is stored as 1 or 0; unlike the blocks above, a failure
                // here is dropped without printing.
                int unknownSourceFlag = com.ss.android.socialbase.appdownloader.UnknownSourceInstaller.canInstallUnknownSources(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext()) ? 1 : 0;
                jsonObject.put(decodeString("").intern(), unknownSourceFlag);
            } catch (Throwable e) {
            }
        }
    }

    private static SettingsProvider get(int location) {
        return  SettingsProvider.get(location);
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Same position-modulo-4 scheme as elsewhere: XOR with a per-position constant for
            // positions 0 to 2 and a complement for position 3, each result cut to 16 bits by the
            // cast.
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x532bb));
                    break;

                case 1:
                    builder.append((char) (chars[i] ^ 0x59fa9128));
                    break;

                case 2:
                    builder.append((char) (chars[i] ^ 0x1361476d));
                    break;

                default:
                    builder.append((char) ~chars[i]);
            }
        }
        return builder.toString();
    }
}
