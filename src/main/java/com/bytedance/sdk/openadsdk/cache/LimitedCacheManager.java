/*
 * Enforces a file-count limit on a cache directory. When a listing holds more than maxCount files,
 * it deletes files one by one until the count falls to keepCount, either in listing order or, on
 * the first trim of an instance built with sortByModified, oldest first by last-modified time.
 * Total size is tracked but never decides anything here.
 */
package com.bytedance.sdk.openadsdk.cache;

import com.bytedance.sdk.openadsdk.utils.LogUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class LimitedCacheManager extends AbstractCacheManager {
    /**
     * Both constructors overwrite these defaults; keepCount is not checked against maxCount, so
     * with maxCount 5, keepCount 10 and 6 files the trim stops after the first deletion attempt.
     */
    private int keepCount = 3;
    private int maxCount = 15;
    /**
     * Volatile because trimFiles reads and clears it on executor threads.
     */
    private volatile boolean sortByModified;

    @Override
    protected boolean isUnderCountLimit(long totalSize, int count) {
        return count <= this.maxCount;
    }

    @Override
    protected void trimFiles(List<File> list) {
        if (this.sortByModified) {
            trimByModifiedTime(list);
            // Cleared after one sorted pass, so every later trim uses listing order.
            this.sortByModified = false;
            return;
        }
        trimUnsorted(list);
    }

    /**
     * Example with maxCount 15 and keepCount 3: 17 files exceed the limit, so files are deleted in
     * list order; size drops only on a successful delete, and the loop returns at 3, after 14
     * deletions if none fail. With 15 or fewer files nothing is deleted.
     */
    private void trimUnsorted(List<File> list) {
        long totalSize = getTotalSize(list);
        int size = list.size();
        if (!isUnderCountLimit(totalSize, size)) {
            for (File file : list) {
                long length = file.length();
                if (file.delete()) {
                    size--;
                    totalSize -= length;
                    LogUtils.info(xorChars("").intern(), xorChars("").intern() + file + xorChars("").intern());
                } else {
                    LogUtils.info(xorChars("").intern(), xorChars("").intern() + file + xorChars("").intern());
                }
                // Checked even after a failed delete, so a failure just moves on to the next file
                // with the count unchanged.
                if (shouldKeep(file, totalSize, size)) {
                    return;
                }
            }
        }
    }

    @Override
    protected boolean shouldKeep(File file, long totalSize, int count) {
        return count <= this.keepCount;
    }

    // Deletes the oldest files first, ordered by last-modified time.
    private void trimByModifiedTime(List<File> list) {
        try {
            if (list != null) {
                if (list.size() != 0) {
                    long totalSize = getTotalSize(list);
                    int size = list.size();
                    boolean isUnderCountLimit = isUnderCountLimit(totalSize, size);
                    if (isUnderCountLimit) {
                        LogUtils.info(xorChars("").intern(), xorChars("").intern() + isUnderCountLimit);
                        return;
                    }
                    // TreeMap keys ascend, so iteration visits the oldest file first; files
                    // sharing a timestamp collapse to the last one put, so only that one is
                    // considered in this pass.
                    TreeMap treeMap = new TreeMap();
                    for (File file : list) {
                        treeMap.put(Long.valueOf(file.lastModified()), file);
                    }
                    for (Map.Entry entry : (Set<Map.Entry>) treeMap.entrySet()) {
                        if (entry == null || isUnderCountLimit) {
                            continue;
                        }
                        long longValue = ((Long) entry.getKey()).longValue();
                        LogUtils.debug(xorChars("").intern(), xorChars("").intern() + longValue);
                        File file = (File) entry.getValue();
                        long length = file.length();
                        if (file.delete()) {
                            size--;
                            totalSize -= length;
                            LogUtils.info(xorChars("").intern(), xorChars("").intern() + size);
                        } else {
                            LogUtils.debug(xorChars("").intern(), xorChars("").intern() + file + xorChars("").intern());
                        }
                        if (shouldKeep(file, totalSize, size)) {
                            LogUtils.info(xorChars("").intern(), xorChars("").intern() + size + xorChars("").intern() + this.maxCount + xorChars("").intern() + this.keepCount);
                            return;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * maxCount must be positive or IllegalArgumentException is thrown; keepCount is taken as
     * given.
     */
    public LimitedCacheManager(int maxCount, int keepCount, boolean sortByModified) {
        if (maxCount > 0) {
            this.maxCount = maxCount;
            this.keepCount = keepCount;
            this.sortByModified = sortByModified;
            return;
        }
        throw new IllegalArgumentException(xorChars("").intern());
    }

    /**
     * Same checks, but sortByModified stays false, so every trim uses listing order.
     */
    public LimitedCacheManager(int maxCount, int keepCount) {
        if (maxCount > 0) {
            this.maxCount = maxCount;
            this.keepCount = keepCount;
            return;
        }
        throw new IllegalArgumentException(xorChars("").intern());
    }

    // Decodes a string by XOR-ing each char with a key chosen by its position.
    private static String xorChars(String str) {
        final StringBuilder sb = new StringBuilder();
        char charAt;
        final char[] charArray = str.toCharArray();
        for (int length = charArray.length, i = 0; i < length; i++) {
            charAt = charArray[i];
            switch (i % 4) {
                case 0:
                    sb.append((char) (charAt ^ 0x24916));
                    break;
                case 1:
                    sb.append((char) (charAt ^ 0x5694fb3b));
                    break;
                case 2:
                    sb.append((char) (charAt ^ 0x156d8ee0));
                    break;
                default:
                    sb.append((char) (~charAt));
                    break;
            }
        }
        return sb.toString();
    }
}
