/*
 * Writes warning, error and info messages to the Android log, but only while the global settings
 * report debug mode; otherwise each call returns without logging. The tag and the fixed warning
 * and error messages come from the private decoder, which rebuilds a string one character at a
 * time.
 */
package com.umeng.download.pro;

import android.util.Log;

public final class DebugLog {

    public static void logWarning(Throwable throwable) {
        // The debug flag is read on every call and is not cached in this class.
        if (GlobalContext.getSettings().isDebug()) {
            Log.w(decodeString("").intern(), decodeString("").intern(), throwable);
        }
    }

    public static void logError(Throwable throwable) {
        if (GlobalContext.getSettings().isDebug()) {
            Log.e(decodeString("").intern(), decodeString("").intern(), throwable);
        }
    }

    public static void logInfo(String info) {
        if (GlobalContext.getSettings().isDebug()) {
            // The caller's text is logged as is; only the tag passes through the decoder.
            Log.i(decodeString("").intern(), info);
        }
    }

    // Decodes an XOR-obfuscated string.
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        int i = 0;
        // The position modulo 4 picks the transform: XOR with one of three constants at positions
        // 0 to 2, and bitwise complement at position 3. The (char) cast keeps only the low 16 bits
        // of each result.
        while (i < charArray.length) {
            int i2 = i % 4;
            if (i2 == 0) {
                sb.append((char) (charArray[i] ^ 0x2b16b));
            } else if (i2 == 1) {
                sb.append((char) (charArray[i] ^ 0x56bdd97c));
            } else if (i2 == 2) {
                sb.append((char) (charArray[i] ^ 0xadbcbd2d));
            } else {
                sb.append((char) (~charArray[i]));
            }
            i++;
        }
        return sb.toString();
    }
}
