/*
 * Unpacks one zip into a folder named after it, reading the entries one by one. Each entry's
 * canonical path must stay inside that folder. Entries are written with one shared 8 KB buffer.
 */
package com.bytedance.sdk.openadsdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks the zips of playable ads. */
public final class ZipUtils {

    private ZipUtils() {
    }

    /** Unpacks the zip into a folder of destDir named after the zip file, less its extension. */
    public static void unzip(String zipPath, String destDir) throws IOException {
        File zipFile = new File(zipPath);
        String name = zipFile.getName();
        // Only the last dot is cut, so "page.v2.zip" gives "page.v2"; a name with no dot is used
        // whole.
        File root = new File(destDir, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        byte[] buffer = new byte[8192];
        String rootPath = root.getCanonicalPath();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                String targetPath = target.getCanonicalPath();
                // A name such as "../x" resolves outside the folder and throws, which stops the
                // unzip with the earlier files left on disk.
                if (!targetPath.equals(rootPath) && !targetPath.startsWith(rootPath + File.separator)) {
                    throw new IOException("Zip entry outside destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parents are made here because a zip need not hold entries for its folders.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    // Reads only the current entry's bytes, until it ends with -1.
                    while ((n = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
