/*
 * Holds prepared connections keyed by URL so a later request for the same URL can reuse one.
 * takeTask and takeAsyncTask each remove an entry first. They accept it only if its recorded
 * headers match the new request and, after waiting for loading to end, it is still fresh and
 * usable. Rejected entries are closed. getInstance returns the single shared instance.
 */
package com.umeng.download.pro;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TaskCache {
    private final Map<String, CacheEntry> pendingTasks = new HashMap<>();
    /**
     * takeAsyncTask takes entries out under this map's own lock; 3 is only an initial capacity,
     * not a size limit.
     */
    private final Map<String, CachedStreamResponse> pendingAsyncTasks = new LinkedHashMap<>(3);

    protected int maxCacheSize = 3;

    // Removes the cached entry for the url; returns it if its headers match and it is usable, else null.
    public CacheEntry takeTask(String url, List<HttpHeader> requestHeaders) {
        CacheEntry entry;
        // Removing under the lock lets only one caller obtain a stored entry; the blocking
        // waitForLoad runs after the lock is released.
        synchronized (pendingTasks) {
            entry = pendingTasks.remove(url);
        }
        if (entry == null) {
            return null;
        }
        if (DownloadUtils2.headersEqual(entry.getRecords(), requestHeaders)) {
            try {
                entry.waitForLoad();
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
            if (entry.isFresh() && entry.isValid()) {
                return entry;
            }
        }
        // Reached on a header mismatch or a stale or invalid entry; the entry is already out of
        // the map, so it is disconnected here and any error from that is ignored.
        try {
            entry.disconnect();
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Reads without the lock and leaves the entry in place; a still-loading entry counts as ready
     * because takeTask will wait for it.
     */
    public boolean isTaskReady(String url) {
        CacheEntry entry = pendingTasks.get(url);
        if (entry != null) {
            if (entry.isLoading()) {
                return true;
            }
            return entry.isFresh() && entry.isValid();

        }
        return false;
    }

    public CachedStreamResponse takeAsyncTask(String url, List<HttpHeader> requestHeaders) {
        CachedStreamResponse task;
        synchronized (pendingAsyncTasks) {
            task = pendingAsyncTasks.remove(url);
        }
        if (task == null) {
            return null;
        }
        // Follows takeTask, but requires isSuccessful instead of isValid and frees rejected tasks
        // with release.
        if (DownloadUtils2.headersEqual(task.getRecords(), requestHeaders)) {
            try {
                task.waitForLoad();
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
            if (task.isFresh() && task.isSuccessful()) {
                return task;
            }
        }
        try {
            task.release();
        } catch (Throwable e) {
        }
        return null;
    }

    void putTask(String url, CacheEntry task) {
        synchronized (pendingTasks) {
            pendingTasks.put(url, task);
        }
    }

    private TaskCache() {}

    /**
     * The instance is created by class initialisation on the first getInstance call, once per
     * class loader.
     */
    private static final class SingletonHolder {
        private static final TaskCache instance = new TaskCache();

        // Decodes an obfuscated string literal.
        private static String decodeText(String s) {
            // Uses the same index-mod-4 XOR and inversion scheme, with this helper's own
            // constants.
            StringBuilder builder = new StringBuilder();
            char[] cs = s.toCharArray();
            for (int i = 0; i < cs.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (cs[i] ^ 0x2799a));
                        break;
                    case 1:
                        builder.append((char) (cs[i] ^ 0x56ade7e7));
                        break;
                    case 2:
                        builder.append((char) (cs[i] ^ 0x7892563c));
                        break;
                    default:
                        builder.append((char) ~cs[i]);
                        break;
                }
            }
            return builder.toString();
        }
    }
    public static TaskCache getInstance() {
        return SingletonHolder.instance;
    }

    void setMaxCacheSize(int maxSize) {
        this.maxCacheSize = maxSize;
    }

    // Decodes an obfuscated string literal.
    private static String decodeText(String s) {
        // Works the same way, with a separate set of three XOR constants.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x360a8));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x5829f27f));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x4f2ba361));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
