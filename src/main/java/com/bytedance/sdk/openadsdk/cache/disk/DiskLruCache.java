package com.bytedance.sdk.openadsdk.cache.disk;

import com.bytedance.sdk.openadsdk.utils.FileUtils;
import com.bytedance.sdk.openadsdk.utils.HashUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/** The video proxy's disk cache: one file per key in its folder, trimmed to its size, least recently used first. */
public class DiskLruCache {

    private final File dir;
    private volatile long maxSize = Long.MAX_VALUE;

    public DiskLruCache(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't make " + dir);
        }
        this.dir = dir;
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
        trim();
    }

    /** @return the file that keeps the key's bytes; it exists once they were fetched */
    public File getFile(String key) {
        return new File(dir, HashUtils.md5(key));
    }

    /** Deletes the least recently used files while the cache is bigger than its size. */
    public void trim() {
        List<File> files = FileUtils.listFiles(dir);
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Collections.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (int i = 0; i < files.size() && total > maxSize; i++) {
            total -= files.get(i).length();
            files.get(i).delete();
        }
    }

    public void clear() {
        for (File file : FileUtils.listFiles(dir)) {
            file.delete();
        }
    }
}
