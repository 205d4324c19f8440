/*
 * Builds a URL by appending encoded name=value pairs; new QueryParams("a/b").add("k", 1).add("x",
 * "y z") gives a/b?k=1&x=y%20z.
 */
package com.umeng.download.pro;

import android.net.Uri;

/** A URL with query parameters added one by one. */
public class QueryParams {

    private final StringBuilder url;
    private boolean hasQuery;

    public QueryParams(String baseUrl) {
        url = new StringBuilder(baseUrl);
        hasQuery = baseUrl.indexOf('?') >= 0;
    }

    public QueryParams add(String name, Object value) {
        // '&' is used from the first pair on when the base URL already holds a '?'; a null value
        // becomes the text null.
        url.append(hasQuery ? '&' : '?').append(Uri.encode(name)).append('=').append(Uri.encode(String.valueOf(value)));
        hasQuery = true;
        return this;
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
