/*
 * Resolves the app's private storage directory and builds File objects and time-based ids from it.
 * getStoragePath tries getFilesDir first, then a private directory named around the package name,
 * and last a fixed decoded path. The two File getters join that directory with decoded file names.
 * The two id methods format the current System.nanoTime value into a decoded pattern.
 */
package com.umeng.download.pro;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;

public class StoragePathUtils {
    /**
     * Suppresses lint's hard-coded SD card path warning, which the fixed fallback path would
     * otherwise trigger.
     */
    @SuppressLint("SdCardPath")
    private static String getStoragePath(Context context) {
        try {
            String filesDir;
            if (context.getFilesDir() != null) {
                filesDir = context.getFilesDir().getPath();
            } else {
                // Context.getDir creates the directory if it does not exist yet, and MODE_PRIVATE
                // keeps it private to the app.
                File dir = context.getDir(decodeString("").intern() + context.getPackageName() + decodeString("").intern(), Context.MODE_PRIVATE);
                filesDir = dir != null ? dir.getPath() : null;
            }
            if (filesDir != null) {
                return filesDir;
            }
        } catch (Exception e) {
            // Any exception, including a null context, is printed and falls through to the fixed
            // fallback, so this method never returns null.
            e.printStackTrace();
        }
        return decodeString("").intern();
    }

    public static String generateUniqueId2() {
        // nanoTime counts from an arbitrary origin, so the id carries no date. It differs between
        // calls only as far as the timer has advanced.
        return String.format(decodeString("").intern(), String.valueOf(System.nanoTime()));
    }

    public static File getStorageFile2(Context context) {
        // Only builds the path and creates nothing on disk.
        return new File(getStoragePath(context), decodeString("").intern());
    }

    public static String generateUniqueId() {
        return String.format(decodeString("").intern(), String.valueOf(System.nanoTime()));
    }

    public static File getStorageFile(Context context) {
        return new File(getStoragePath(context), decodeString("").intern());
    }

    // Decodes an XOR-obfuscated string.
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        int i = 0;
        while (i < charArray.length) {
            // Position modulo 4 picks the transform: XOR with a constant at positions 0 to 2, and
            // a bitwise complement at position 3.
            int i2 = i % 4;
            if (i2 == 0) {
                sb.append((char) (charArray[i] ^ 237138));
            } else if (i2 == 1) {
                sb.append((char) (charArray[i] ^ 0x583abc80));
            } else if (i2 == 2) {
                sb.append((char) (charArray[i] ^ 0xdca99eb9));
            } else {
                sb.append((char) (~charArray[i]));
            }
            i++;
        }
        return sb.toString();
    }

}
