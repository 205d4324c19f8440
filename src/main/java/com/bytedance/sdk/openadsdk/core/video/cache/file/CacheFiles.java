/*
 * Builds File paths for cached videos under a subfolder of the app's private files directory,
 * creating that folder first. resolveCacheFile returns the finished file when it exists and
 * otherwise the name plus a suffix, while getPartialFile always appends its suffix. A
 * folder-creation failure is only printed, and the path is still returned.
 */
package com.bytedance.sdk.openadsdk.core.video.cache.file;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class CacheFiles {
    public static File resolveCacheFile(Context mContext, String name) {
        File mFile = new File(mContext.getFilesDir() + File.separator + decodeString("").intern(), name);
        File dir = mFile.getParentFile();
        try {
            ensureDirectory(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the finished file is absent, the result is a sibling path with a suffix appended to
        // the name; nothing is created on disk here.
        return mFile.exists() ? mFile : new File(mFile.getParentFile(), mFile.getName() + decodeString("").intern());
    }

    /**
     * Throws when the path exists but is not a directory, or when mkdirs cannot create it; an
     * existing directory passes untouched.
     */
    private static void ensureDirectory(File directory) throws IOException {
        if (directory.exists()) {
            if (!directory.isDirectory()) {
                throw new IOException(decodeString("").intern() + directory + decodeString("").intern());
            }
        } else {
            if (!directory.mkdirs()) {
                throw new IOException(String.format(decodeString("").intern(), directory.getAbsolutePath()));
            }
        }
    }

    public static File getPartialFile(Context mContext, String name) {
        // Unlike resolveCacheFile, this appends the suffix unconditionally, even when a finished
        // file already exists.
        File mFile = new File(mContext.getFilesDir() + File.separator + decodeString("").intern(), name + decodeString("").intern());
        File dir = mFile.getParentFile();
        try {
            ensureDirectory(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mFile;
    }

    // 按字符位置异或还原字符串
    private static String decodeString(String str) {
        // Uses the same per-index XOR and bit-inversion scheme as the other helpers, with its own
        // constants.
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            int value;
            switch (i % 4) {
                case 0:
                    value = charArray[i] ^ 0x27776;
                    break;
                case 1:
                    value = charArray[i] ^ 0x56ad8329;
                    break;
                case 2:
                    value = charArray[i] ^ 0x787374a1;
                    break;
                default:
                    value = ~charArray[i];
                    break;
            }
            sb.append((char) value);
        }
        return sb.toString();
    }
}
