/*
 * Fetches the response headers for one key a single time and keeps them, so later lookups can be
 * answered without the connection. load sends the request through
 * DownloadManager.sendRequestDefault, copies a fixed set of six header names into a map, and
 * records the status code, the load time and whether the code is 2xx. Other threads can call
 * waitForLoad to block on the shared lock until load's finally block wakes them. isFresh ages the
 * snapshot against CacheLoader.entryCacheTtl.
 */
package com.umeng.download.pro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheEntry implements BaseResponse {

    /**
     * Holds the six header names that copyHeaders reads from the source. The static block fills it
     * once, and the names are interned.
     */
    private static final ArrayList<String> headerKeys = new ArrayList(6);
    /**
     * Guards the handoff between load and waitForLoad. load sets the snapshot fields and calls
     * notifyAll while holding it.
     */
    protected final Object lock = new Object();
    protected final String key;
    protected final long ttl;
    protected List<HttpHeader> records;

    static {
        headerKeys.add(decodeString("").intern());
        headerKeys.add(decodeString("").intern());
        headerKeys.add(decodeString("").intern());
        headerKeys.add(decodeString("").intern());
        headerKeys.add(decodeString("").intern());
        headerKeys.add(decodeString("").intern());
    }

    /**
     * Stays null until a load obtains a source. A non-null map means the entry is loaded, so load
     * returns early and getHeader stops asking the live source.
     */
    private Map<String, String> headers = null;
    private int statusCode;
    private boolean successful;
    private boolean loading;
    private long checkedAt;
    private BaseResponse source;

    public CacheEntry(String key, List<HttpHeader> records, long ttl) {
        this.key = key;
        this.records = records;
        this.ttl = ttl;
    }

    /**
     * Puts every listed name, even when the source returns null for it. The map can therefore hold
     * null values, which HashMap allows, and a lookup returns null in both cases.
     */
    private void copyHeaders(BaseResponse sor, Map<String, String> headers) {
        if (sor == null || headers == null) {
            return;
        }
        for (String st : headerKeys) {
            String value = sor.getHeader(st);
            headers.put(st, value);
        }
    }

    @Override
    public String getHeader(String name) {
        // The snapshot wins once it exists. Before that, the live source answers, and null is
        // returned when there is no source yet.
        if (headers != null) {
            return headers.get(name);
        }

        if (source != null) {
            return source.getHeader(name);
        }
        return null;
    }

    public List<HttpHeader> getRecords() {
        return records;
    }

    @Override
    public int getStatusCode() throws IOException {
        return statusCode;
    }

    /**
     * Returns at once when no load is running or headers is already set. Otherwise it blocks until
     * load's finally block calls notifyAll.
     */
    public void waitForLoad() throws InterruptedException {
        synchronized (lock) {
            if (loading && headers == null) {
                lock.wait();
            }
        }
    }

    /**
     * The network request runs outside the lock, and only the copy into the snapshot happens under
     * it. If sendRequestDefault throws, source and headers stay null, waiters are still woken, and
     * the exception reaches the caller.
     */
    public void load() throws Exception {
        if (headers != null) {
            return;
        }

        try {
            loading = true;
            source = com.ss.android.socialbase.downloader.downloader.DownloadManager.sendRequestDefault(key, records);
        } finally {
            synchronized (lock) {
                try {
                    if (source != null) {
                        headers = new HashMap<>();
                        copyHeaders(source, headers);
                        // getStatusCode can throw after headers is already assigned. The inner
                        // finally still clears loading and notifies, so waiters never hang.
                        statusCode = source.getStatusCode();
                        checkedAt = System.currentTimeMillis();
                        // For example, 206 marks the entry valid, while 304 or 404 leave it
                        // invalid.
                        successful = isSuccessCode(statusCode);
                    }
                } finally {
                    loading = false;
                    lock.notifyAll();
                }
            }
        }
    }

    public boolean isSuccessCode(int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * With the default TTL of 300000 ms, an entry checked at time t stays fresh until just before
     * t+300000. If it was never loaded, checkedAt is 0 and the entry is stale.
     */
    public boolean isFresh() {
        return System.currentTimeMillis() - checkedAt < CacheLoader.entryCacheTtl;
    }

    @Override
    public void disconnect() {
        if (source != null) {
            source.disconnect();
        }
    }

    public boolean isValid() {
        return successful;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    private static String decodeString(String original) {
        StringBuilder builder = new StringBuilder();
        char[] chars = original.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int i2 = i % 4;
            if (i2 == 0) {
                builder.append((char) (chars[i] ^ 0x27ceb));
            } else if (i2 != 1) {
                if (i2 != 2) {
                    builder.append((char) (~chars[i]));
                } else {
                    builder.append((char) (chars[i] ^ 0x78bbb442));
                }
            } else {
                builder.append((char) (chars[i] ^ 0x56ae555e));
            }
        }
        return builder.toString();
    }
}
