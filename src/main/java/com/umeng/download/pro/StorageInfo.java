/*
 * Gathers storage figures into one JSON object: bytes used by the app's internal and external data
 * directories, summed recursively, and free and total bytes for the system root partition and
 * shared external storage. Each figure is computed by its own helper, and most turn any failure
 * into 0. The StatFs helpers use byte-level calls on API 18 and above and block arithmetic below
 * that.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

import org.json.JSONObject;

public class StorageInfo {
    /**
     * On older APIs the int block count is widened to long when multiplied by the long block size.
     * Example: 1,000,000 blocks × 4096 gives 4,096,000,000, past int range but held by long. A
     * null file or any StatFs failure returns 0.
     */
    public static long getTotalSize(File aFile) {
        long stroageSize = 0;
        try {
            final StatFs statFs = new StatFs(aFile.getPath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                stroageSize = statFs.getTotalBytes();
            } else {
                final long blockSize = statFs.getBlockSize();
                final int totalBlocks = statFs.getBlockCount();
                stroageSize = totalBlocks * blockSize;
            }
        } catch (final Throwable throwable) {
            return 0;
        }
        return stroageSize;
    }

    /**
     * Returns 0 when external storage is not in the available state, or when the call throws.
     */
    private static long getExternalFreeSpace() {
        long stroageSize = 0;
        try {
            if (isExternalStorageAvailable()) {
                stroageSize = Environment.getExternalStorageDirectory().getFreeSpace();
            }
        } catch (final Exception exception) {
        }
        return stroageSize;
    }

    /**
     * The puts share one try, so a throw from one put leaves the keys after it absent; the object
     * is still returned.
     */
    public static JSONObject getStorageInfo(final Context context) {

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(decode("").intern(), getDataSize(context));
            jsonObject.put(decode("").intern(), getRootFreeSize());
            jsonObject.put(decode("").intern(), getRootTotalSize());
            jsonObject.put(decode("").intern(), getExternalDataSize(context));
            jsonObject.put(decode("").intern(), getExternalFreeSpace());
            jsonObject.put(decode("").intern(), getExternalTotalSize());
        } catch (final Exception e) {
        }
        return jsonObject;
    }

    private static long getDataSize(final Context context) {
        try {
            // The parent of getFilesDir is the app's private data root, so directories beside
            // files are counted too.
            final File dataRoot = context.getFilesDir().getParentFile();
            return StorageInfo.getDirSize(dataRoot);
        } catch (final Exception exception) {
            return 0;
        }
    }

    /**
     * Mirrors getTotalSize, with free bytes on new APIs and available blocks times block size on
     * older ones.
     */
    public static long getAvailableSize(final File aFile) {
        long stroageSize = 0;
        try {
            final StatFs statFs = new StatFs(aFile.getPath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                stroageSize = statFs.getFreeBytes();
            } else {
                final long blockSize = statFs.getBlockSize();
                final int availableBlocks = statFs.getAvailableBlocks();
                stroageSize = availableBlocks * blockSize;
            }
        } catch (final Throwable throwable) {
            return 0;
        }
        return stroageSize;
    }

    private static long getRootFreeSize() {
        try {
            return StorageInfo.getAvailableSize(Environment.getRootDirectory());
        } catch (final Exception exception) {
            return 0;
        }
    }

    private static long getExternalDataSize(final Context context) {
        long stroageSize = 0;
        try {
            if (isExternalStorageAvailable()) {
                // getExternalFilesDir can return null, which leaves the size at 0; otherwise its
                // parent directory is summed.
                final File externaldataRoot = context.getExternalFilesDir(null);
                if (externaldataRoot != null) {
                    stroageSize = StorageInfo.getDirSize(externaldataRoot.getParentFile());
                }
            }
        } catch (final Exception exception) {
        }
        return stroageSize;
    }

    private static long getExternalTotalSize() {
        long stroageSize = 0;
        try {
            if (isExternalStorageAvailable()) {
                stroageSize = Environment.getExternalStorageDirectory().getTotalSpace();
            }
        } catch (final Exception exception) {
        }
        return stroageSize;
    }

    public static boolean isExternalStorageAvailable() {
        // The decoded state constant is the receiver of equals, so a null state simply compares
        // unequal.
        return decode("").intern().equals(Environment.getExternalStorageState());
    }

    /**
     * Recurses into subdirectories and adds file lengths. listFiles returns null for a
     * non-directory or unreadable path, which counts as 0, and recursion depth follows the tree
     * depth.
     */
    public static long getDirSize(final File aDirectory) {
        final File[] files = aDirectory.listFiles();
        long size = 0;
        if (files == null) {
            return 0;
        }
        for (final File file : files) {
            if (file.isDirectory()) {
                size = size + getDirSize(file);
            } else {
                size = size + file.length();
            }
        }
        return size;
    }

    private static long getRootTotalSize() {
        try {
            return StorageInfo.getTotalSize(Environment.getRootDirectory());
        } catch (final Exception exception) {
            return 0;
        }
    }


    // Decodes an obfuscated string constant.
    private static String decode(String input) {
        StringBuilder decoded = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x3c2cb));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x58486b5e));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0xfd9995c));
                    break;
                default:
                    decoded.append((char) ~chars[i]);
                    break;
            }
        }
        return decoded.toString();
    }
}
