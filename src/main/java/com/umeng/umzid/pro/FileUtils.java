/*
 * Small file helpers. They close a Closeable or a ZipFile while swallowing IOException, create
 * directories, and set a file's mode through PermissionSetter, whose first argument comes from zr.
 */
package com.umeng.umzid.pro;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class FileUtils {
	public static void setPermissions(String file, int perms) {
		// The mode goes through unchanged, for example 0755 from NativeLibraryLoader, together
		// with the two -1 values.
		PermissionSetter.setPermissions(zr("").intern(),file, perms, -1, -1);
	}

	public static void closeQuietly(final Closeable closeable) {
		try {
			// A null argument is skipped, so callers may pass streams that were never opened.
			if (closeable != null) {
				closeable.close();
			}
		} catch (final IOException ioe) {
			// ignore
		}
	}

	public static void closeQuietly(final ZipFile zipFile) {
		try {
			if (zipFile != null) {
				zipFile.close();
			}
		} catch (final IOException ioe) {
			// ignore
		}
	}

	public static boolean mkdirs(String file) {
		File file2=new File(file);
		// Returns false when the directory already exists as well as when it can't be created.
		return file2.mkdirs();
	}

    // Reverses a per-position character mask.
    private static String zr(String input) {
        // Each char is XORed with one of three constants chosen by its position mod 4, and every
        // fourth char (positions 3, 7, …) is complemented bitwise; the char cast keeps only the
        // low 16 bits.
        StringBuilder sb = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x000349e7));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x581db3a4));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0x1dadcec5));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }

        return sb.toString();
    }
}
