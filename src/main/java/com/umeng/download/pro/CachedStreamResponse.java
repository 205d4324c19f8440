/*
 * Wraps a StreamResponse source and forwards status, headers, release and disconnect to it. When
 * there is no source it falls back to 0 or null. Success means a 2xx status from the source.
 * Freshness is measured against CacheLoader.streamCacheTtl, and waitForLoad blocks on lock while a
 * load is marked in progress and no source is set.
 */
package com.umeng.download.pro;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CachedStreamResponse implements StreamResponse {
    protected Object lock;
    private List<HttpHeader> records;
    private StreamResponse source;
    private boolean loading;
    private InputStream stream;
    private long checkedAt;

    @Override
    public int getStatusCode() throws IOException {
        // A status of 0 without a source falls outside 200..299, so isSuccessful reports false.
        if (source != null) {
            return source.getStatusCode();
        }
        return 0;
    }

    @Override
    public InputStream getStream() throws IOException {
        if (stream != null) {
            return stream;
        }
        return null;
    }

    /**
     * An IOException while reading the status is printed and counted as failure, not propagated.
     */
    public boolean isSuccessful() {
        try {
            if (source != null && isSuccessCode(source.getStatusCode())) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void release() {
        if (source != null) {
            source.release();
        }
    }

    @Override
    public String getHeader(String name) {
        if (source != null) {
            return source.getHeader(name);
        }
        return null;
    }

    public List<HttpHeader> getRecords() {
        return records;
    }

    @Override
    public void disconnect() {
        if (source != null) {
            source.disconnect();
        }
    }

    /**
     * checkedAt defaults to 0, so unless it is set, the difference is the full clock value and the
     * response is stale.
     */
    public boolean isFresh() {
        return System.currentTimeMillis() - checkedAt < CacheLoader.streamCacheTtl;
    }

    /**
     * Waits only when a load is flagged and no source exists yet. It relies on a notify from
     * whoever sets the source.
     */
    public void waitForLoad() throws InterruptedException {
        synchronized (lock) {
            if (loading && source == null) {
                lock.wait();
            }
        }
    }

    public boolean isSuccessCode(int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }

    private static String decodeString(String original) {
        StringBuilder builder = new StringBuilder();
        char[] chars = original.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int i2 = i % 4;
            if (i2 == 0) {
                builder.append((char) (chars[i] ^ 0x3a0b4));
            } else if (i2 != 1) {
                if (i2 != 2) {
                    builder.append((char) (~chars[i]));
                } else {
                    builder.append((char) (chars[i] ^ 0xdcb5dd24));
                }
            } else {
                builder.append((char) (chars[i] ^ 0x583ad325));
            }
        }
        return builder.toString();
    }
}
