package com.bytedance.sdk.openadsdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The ad SDK's file helpers for its disk caches. */
public final class FileUtils {

    /** Marks the file as just used, so that a cache trimmed oldest-first keeps it longest. */
    public static void updateFile(File file) throws IOException {
        if (file.exists() && !file.setLastModified(System.currentTimeMillis())) {
            throw new IOException("can't touch " + file);
        }
    }

    /** @return the files in the folder (not its sub-folders), or an empty list. */
    public static List<File> listFiles(File dir) {
        File[] files = dir == null ? null : dir.listFiles(File::isFile);
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    /** Deletes a file, or a folder with all that it holds. */
    public static void delete(File file) {
        com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils.delete(file);
    }

    /** @return all the bytes of the file */
    public static byte[] readBytes(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
