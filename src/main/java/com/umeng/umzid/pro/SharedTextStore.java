/*
 * Keeps one UTF-8 text per integer type in a file under the app's files directory, named from a
 * fixed prefix plus the type. write replaces the file's whole content, stores an empty text for
 * null, and logs a failure instead of throwing. read returns null when the file is missing or
 * reading fails. Both methods close their stream on every path.
 */
package com.umeng.umzid.pro;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** Keeps one text per type in the app's files, where other processes of the app read it too. */
public final class SharedTextStore {

    private SharedTextStore() {
    }

    private static File file(Context context, int type) {
        // Type 1 maps to the file "umzid_1", so each type has its own file and writes to one type
        // never touch another.
        return new File(context.getFilesDir(), "umzid_" + type);
    }

    public static void write(Context context, int type, String text) {
        FileOutputStream out = null;
        try {
            // The stream is opened without append, so the file is truncated first and the new text
            // fully replaces the old.
            out = new FileOutputStream(file(context, type));
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            UmzidLog.warn(null, "store " + type + ": " + e);
        } finally {
            FileUtils.closeQuietly(out);
        }
    }

    public static String read(Context context, int type) {
        File file = file(context, type);
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the file's length when the read starts.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                // If the file shrinks during the read, the stream ends early and the loop stops
                // here.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Only the bytes actually read are decoded, so a short read gives a shorter text
            // rather than trailing zero chars.
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        } finally {
            FileUtils.closeQuietly(in);
        }
    }
}
