package com.umeng.umzid.pro;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class mf {
	public static void a(String file, int perms) {
		mg.a(zr("").intern(),file, perms, -1, -1);
	}

	public static void a(final Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (final IOException ioe) {
			// ignore
		}
	}

	public static void a(final ZipFile zipFile) {
		try {
			if (zipFile != null) {
				zipFile.close();
			}
		} catch (final IOException ioe) {
			// ignore
		}
	}

	public static boolean a(String file) {
		File file2=new File(file);
		return file2.mkdirs();
	}

    // Reverses a per-position character mask.
    private static String zr(String input) {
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
