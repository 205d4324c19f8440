/*
 * Pulls the ETag and Last-Modified values out of a NetworkResponse's header map and bundles them,
 * with the map itself, into an Entry. The lookup in find ignores case when it compares names and
 * returns the first match. It returns null when the header is absent or the map is null.
 */
package com.umeng.download.pro;

import java.util.Map;

/** Reads the cache-relevant headers of an answer. */
public final class HeaderParser {

    private HeaderParser() {
    }

    /** The headers of an answer, with its ETag and Last-Modified. */
    public static final class Entry {
        public final Map<String, String> headers;
        public final String etag;
        public final String lastModified;

        Entry(Map<String, String> headers, String etag, String lastModified) {
            this.headers = headers;
            this.etag = etag;
            this.lastModified = lastModified;
        }
    }

    public static Entry parseCacheHeaders(NetworkResponse response) {
        Map<String, String> headers = response.headers;
        // The Entry keeps a reference to the same map object the response holds.
        return new Entry(headers, find(headers, "ETag"), find(headers, "Last-Modified"));
    }

    private static String find(Map<String, String> headers, String name) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (name.equalsIgnoreCase(header.getKey())) {
                    return header.getValue();
                }
            }
        }
        return null;
    }
}
