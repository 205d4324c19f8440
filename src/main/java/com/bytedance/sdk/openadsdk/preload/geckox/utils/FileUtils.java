package com.bytedance.sdk.openadsdk.preload.geckox.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class FileUtils {

    private FileUtils() {
    }

    /** Deletes a file, or a directory with all it holds. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * The entries of a directory in ascending order of their names, numbers by value (so version directories
     * come oldest first); null when it is not a directory.
     */
    public static List<File> listFiles(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return null;
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                try {
                    return Long.compare(Long.parseLong(a.getName()), Long.parseLong(b.getName()));
                } catch (NumberFormatException e) {
                    return a.getName().compareTo(b.getName());
                }
            }
        });
        return list;
    }
}
