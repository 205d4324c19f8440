/*
 * Fetches the opening bytes of videos into the shared disk cache, so that the local proxy can
 * serve them. preload checks the cache and the map of running jobs under the instance lock, then
 * queues a job that tries each URL in turn through fetch. fetch streams into a side file, renames
 * it over the cache file and stores the video's full length in the memory cache. cancel interrupts
 * a job, which stops its read loop.
 */
package com.bytedance.sdk.openadsdk.proxy;

import com.bytedance.sdk.openadsdk.cache.disk.DiskLruCache;
import com.bytedance.sdk.openadsdk.netutil.NetUtils;
import com.bytedance.sdk.openadsdk.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Fetches the start of the videos that the SDK will play into the video proxy's disk cache. */
public class NetworkManager {

    private static final NetworkManager INSTANCE = new NetworkManager();

    /**
     * At most two videos download at once; later jobs wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Key to its queued or running job; while an entry exists, another preload of that key is
     * refused.
     */
    private final Map<String, Future<?>> running = new ConcurrentHashMap<>();
    private volatile int connectTimeout = 15000;
    private volatile int readTimeout = 15000;
    private volatile long maxPreloadSize = Long.MAX_VALUE;

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    /** The write timeout has no use for a GET; the connect and read timeouts go to each fetch. */
    public void setTimeouts(long connect, long read, long write) {
        connectTimeout = (int) connect;
        readTimeout = (int) read;
    }

    public void setMaxPreloadSize(long size) {
        maxPreloadSize = size;
    }

    /**
     * Fetches up to maxSize bytes of the video under the key, from the first of its URLs that answers, unless they
     * are cached already.
     */
    public synchronized void preload(boolean force, boolean usingAlias, final int maxSize, final String key, final String... urls) {
        final DiskLruCache cache = MediaCacheConfig.getDiskCache();
        if (cache == null || !MediaCacheConfig.isPreloadEnabled() || urls == null || urls.length == 0) {
            return;
        }
        final File file = cache.getFile(key);
        // The && binds first, so force only overrides an existing file; a key with a job in flight
        // is skipped even when forced.
        if (!force && file.exists() || running.containsKey(key)) {
            return;
        }
        running.put(key, executor.submit(() -> {
            try {
                for (String url : urls) {
                    // The min is at most maxSize, an int, so the cast keeps the value: maxSize
                    // 1000000 with a cap of 500000 fetches 500000 bytes. The first URL that
                    // succeeds ends the loop and trims the cache.
                    if (fetch(url, file, (int) Math.min(maxSize, maxPreloadSize), key)) {
                        cache.trim();
                        break;
                    }
                }
            } finally {
                synchronized (NetworkManager.this) {
                    running.remove(key);
                }
            }
        }));
    }

    private boolean fetch(String url, File file, int size, String key) {
        HttpURLConnection connection = null;
        // Bytes reach the cache name only through the rename, so a cut-off download never looks
        // cached.
        File part = new File(file.getPath() + ".part");
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            // Asks for bytes 0 to size-1; a server that ignores ranges answers 200 with the whole
            // body, and the loop stops reading at size.
            connection.setRequestProperty("Range", NetUtils.buildRangeHeader(0, size - 1));
            int code = connection.getResponseCode();
            if (code != 200 && code != 206) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int total = 0;
                int n;
                // Each read is capped at what is left: for size 10000, reads of up to 8192 and
                // then 1808 bytes.
                while (total < size && (n = in.read(buffer, 0, Math.min(buffer.length, size - total))) != -1) {
                    // cancel(true) interrupts this thread; returning here leaves the partial side
                    // file to be deleted.
                    if (Thread.currentThread().isInterrupted()) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    total += n;
                }
            }
            long length = fullLength(connection, code);
            if (length >= 0) {
                MediaCacheConfig.getMemoryCache().put(key, length);
            }
            return part.renameTo(file);
        } catch (IOException e) {
            LogUtils.debug("video preload of " + url + " failed: " + e);
            return false;
        } finally {
            part.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static long fullLength(HttpURLConnection connection, int code) {
        if (code != 206) {
            return connection.getContentLength();
        }
        String range = connection.getHeaderField("Content-Range");
        if (range == null || range.lastIndexOf('/') < 0) {
            return -1;
        }
        try {
            // Takes what follows the last slash: "bytes 0-1023/50000" gives 50000, and a "*" total
            // gives -1.
            return Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void cancel(String key) {
        // Removing first leaves the job's finally nothing to remove; a job still queued never runs
        // once cancelled.
        Future<?> task = running.remove(key);
        if (task != null) {
            task.cancel(true);
        }
    }

    public void cancelAll() {
        for (String key : running.keySet()) {
            cancel(key);
        }
    }
}
