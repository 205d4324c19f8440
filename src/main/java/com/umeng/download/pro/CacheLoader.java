/*
 * Runs header lookups one at a time on a single background HandlerThread and reuses cached results
 * through TaskCache. The static block reads the TTLs and the cache size from SettingsProvider
 * before starting the thread. It then queues a task that lowers the thread's priority, so every
 * later load runs at background priority. load either takes a ready CacheEntry from TaskCache or
 * builds and loads a new one, caches it only when the status is 2xx, and passes its header map to
 * the callback. The two TTL fields are read by CacheEntry.isFresh and
 * CachedStreamResponse.isFresh.
 */
package com.umeng.download.pro;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;

public class CacheLoader {

    private static final HandlerThread workerThread = new HandlerThread(decodeString("").intern());
    private static final Handler workerHandler;
    /**
     * These are in milliseconds and default to 5*60*1000 = 300000 when the setting is absent.
     */
    static long streamCacheTtl;
    static long entryCacheTtl;

    static {
        // Must come before any load, because it sets the TTLs and the TaskCache size limit that
        // loads rely on.
        initConfig();
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // This is the first task posted to the looper, so it runs before any load
                    // task. A failure to change the priority is ignored.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                } catch (Throwable e) {
                }
            }

            private static String decodeString(String encoded) {
                StringBuilder result = new StringBuilder();

                char[] chars = encoded.toCharArray();

                for (int i = 0; i < chars.length; i++) {
                    int m = i % 4;

                    switch (m) {
                        case 0:
                            result.append((char) (chars[i] ^ 0x4d2f9));
                            break;
                        case 1:
                            result.append((char) (chars[i] ^ 0x59d2f1f7));
                            break;
                        case 2:
                            result.append((char) (chars[i] ^ 0x7b836390));
                            break;
                        default:
                            result.append((char) ~chars[i]);
                            break;
                    }
                }

                return result.toString();
            }
        });
    }

    /**
     * Each call posts to one worker thread, so loads run in posting order and the callback runs on
     * that thread. An empty or null key gets onResult(null) without any request being made.
     */
    public static void load(final String key, final ResultCallback callback) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(key)) {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                    return;
                }
                CacheEntry entry = null;
                try {
                    // Builds request headers for offset 0 with no existing headers and no
                    // DownloadInfo, so no MIME type is passed on.
                    List<HttpHeader> records = fetchRecords(0, null, null);
                    if (TaskCache.getInstance().isTaskReady(key)) {
                        entry = TaskCache.getInstance().takeTask(key, records);
                    }
                    if (entry == null) {
                        // A new entry gets ttl 0 and loads synchronously on this thread. Only
                        // entries whose status was 2xx are handed to TaskCache.
                        entry = new CacheEntry(key, records, 0);
                        entry.load();
                        if (entry.isValid()) {
                            TaskCache.getInstance().putTask(key, entry);
                        }
                    }
                    // This can be null when sendRequestDefault returned no source, and the
                    // callback then receives null.
                    Map<String, String> result = entry.getHeaders();
                    if (callback != null) {
                        callback.onResult(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onResult(null);
                    }
                } finally {
                    try {
                        // This disconnects even an entry just put into TaskCache. Its header
                        // snapshot stays usable because getHeader reads the map first. The
                        // Throwable catch also absorbs the NullPointerException when entry was
                        // never assigned.
                        entry.disconnect();
                    } catch (Throwable e) {
                    }
                }
            }

            private static String decodeString(String original) {
                StringBuilder builder = new StringBuilder();
                char[] chars = original.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int i2 = i % 4;
                    if (i2 == 0) {
                        builder.append((char) (chars[i] ^ 0x4ac6f));
                    } else if (i2 != 1) {
                        if (i2 != 2) {
                            builder.append((char) (~chars[i]));
                        } else {
                            builder.append((char) (chars[i] ^ 0x6c0a9bed));
                        }
                    } else {
                        builder.append((char) (chars[i] ^ 0x59c4de98));
                    }
                }
                return builder.toString();
            }
        });
    }

    private static void initConfig() {
        // Each setting falls back to a default: 300000 ms for both TTLs and 3 for the cache size.
        streamCacheTtl = SettingsProvider.getDefault().getLong(decodeString("").intern(), 5 * 60 * 1000L);
        entryCacheTtl = SettingsProvider.getDefault().getLong(decodeString("").intern(), 5 * 60 * 1000L);
        int maxCacheSize = SettingsProvider.getDefault().getInt(decodeString("").intern(), 3);
        TaskCache.getInstance().setMaxCacheSize(maxCacheSize);
    }

    /**
     * Takes the MIME type only when info is non-null, and passes downloadedBytes as the start
     * offset to DownloadUtils2.addRangeHeaders.
     */
    private static List<HttpHeader> fetchRecords(long downloadedBytes,
                                                 DownloadInfo info,
                                                 List<HttpHeader> headers) {
        String contentType = null;
        if (info != null) {
            contentType = info.getMimeType();
        }
        return DownloadUtils2.addRangeHeaders(headers,
                contentType,
                downloadedBytes,
                0);
    }

    private static String decodeString(String original) {
        StringBuilder builder = new StringBuilder();
        char[] chars = original.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int i2 = i % 4;
            if (i2 == 0) {
                builder.append((char) (chars[i] ^ 0x2ebab));
            } else if (i2 != 1) {
                if (i2 != 2) {
                    builder.append((char) (~chars[i]));
                } else {
                    builder.append((char) (chars[i] ^ 0xee93f4a6));
                }
            } else {
                builder.append((char) (chars[i] ^ 0x56d7c18e));
            }
        }
        return builder.toString();
    }
}
