/*
 * Loads a native library by name, first through the system loader. If that fails with
 * UnsatisfiedLinkError, the library is copied out of the app's own APK into a subdirectory of the
 * files dir and that copy is loaded by absolute path. Names that loaded are kept in a static list
 * so that later calls return true at once, and load is synchronized so the check and the add don't
 * race. The extraction step reports success as null and failure as a message.
 */
package com.umeng.umzid.pro;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class NativeLibraryLoader {

    /**
     * Names of libraries loaded so far; only successful loads are added.
     */
    private static List<String> a = new ArrayList<String>();

    private static String a(Context context, String lib, File target) {

        ZipFile zf = null;
        FileOutputStream os = null;
        InputStream is = null;
        try {

            ApplicationInfo appInfo = context.getApplicationInfo();
            zf = new ZipFile(new File(appInfo.sourceDir), ZipFile.OPEN_READ);
            // System.mapLibraryName gives the platform file name, for example libfoo.so for foo on
            // Android.
            ZipEntry libraryEntry = zf.getEntry(Ay("").intern() + Build.CPU_ABI + Ay("").intern() + System.mapLibraryName(lib));
            if (libraryEntry == null) {
                // The fallback cuts the ABI at its first '-': armeabi-v7a becomes armeabi, while
                // x86_64 has no '-' and stays as it is.
                int primaryAbiIndex = Build.CPU_ABI.indexOf('-');
                String primaryAbi = primaryAbiIndex > 0 ? Build.CPU_ABI.substring(0, primaryAbiIndex) : Build.CPU_ABI;

                libraryEntry = zf.getEntry(Ay("").intern() + primaryAbi + Ay("").intern() + System.mapLibraryName(lib));
                if (libraryEntry == null) {
                    // When neither entry exists, a non-null description is returned, which the
                    // caller reads as failure.
                    return Ay("").intern() + Ay("").intern() + primaryAbi + Ay("").intern() + System.mapLibraryName(lib);
                }
            }

            target.createNewFile();

            is = zf.getInputStream(libraryEntry);
            os = new FileOutputStream(target);

            byte[] buf = new byte[16 * 1024];
            int readBytes = 0;
            // Copies in 16 KB chunks until read returns 0 or -1.
            while ((readBytes = is.read(buf)) > 0) {
                os.write(buf, 0, readBytes);
            }

            // The copy is given mode 0755 before System.load reads it.
            FileUtils.setPermissions(target.getAbsolutePath(), 0755);

            return null;
        } catch (Throwable t) {
            // Any failure, including a missing APK or a failed write, comes back as the
            // throwable's message.
            return t.getMessage();
        } finally {
            FileUtils.closeQuietly(os);
            FileUtils.closeQuietly(is);
            FileUtils.closeQuietly(zf);
        }
    }

    public static synchronized boolean load(Context context, String name) {

        // A name already loaded returns true without touching the loader again.
        if (a.contains(name)) {
            return true;
        }

        try {
            System.loadLibrary(name);
            a.add(name);
        } catch (UnsatisfiedLinkError e) {
            File file = b(context, name);
            if (file == null) {
                return false;
            }

            // A stale copy from an earlier run is deleted so the extraction writes a fresh file.
            if (file.exists()) {
                file.delete();
            }

            // A non-null result from extraction means failure, and the method returns false
            // without trying System.load.
            if (a(context, name, file) != null) {
                return false;
            }

            try {
                System.load(file.getAbsolutePath());
                a.add(name);

            } catch (Throwable t) {
                return false;
            }
        } catch (Throwable e) {
            // Errors from loadLibrary other than UnsatisfiedLinkError fail at once, with no
            // extraction.
            return false;
        }

        return true;
    }

    private static File b(Context context, String name) {
        name = System.mapLibraryName(name);

        File dir = a(context);

        if (dir != null) {
            return new File(dir, name);
        }

        return null;
    }

    private static File a(Context context) {

        // Without a context or a files dir there is nowhere to copy to, and the caller returns
        // false.
        if (context == null || context.getFilesDir() == null) {
            return null;
        }

        File dir = new File(context.getFilesDir(), Ay("").intern());
        if (!dir.exists()) {
            // The result of mkdirs is ignored; a directory that couldn't be made makes the later
            // file copy fail instead.
            FileUtils.mkdirs(dir.getAbsolutePath());
        }

        return dir;
    }

    // Reverses a per-position character mask.
    private static String Ay(String input) {
        // Same positional XOR and complement scheme, with this class's own constants.
        StringBuilder sb = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x0002cc7e));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x56ca9308));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xe08d4962));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }

        return sb.toString();
    }
}
