package com.umeng.download.pro;

import java.util.Map;

/**
 * How a request ended: its parsed result and the headers that came with it, or the error.
 */
public class HttpResponse<T> {

    /** Hears how a request ended: with its result, or with an error. */
    public interface ResponseListener<T> {

        void onSuccess(HttpResponse<T> response);

        void onFailure(HttpResponse<T> response);
    }

    public final T result;
    public final HeaderParser.Entry cacheEntry;
    public final Exception error;
    public long statusCode;

    private HttpResponse(T result, HeaderParser.Entry cacheEntry, Exception error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> HttpResponse<T> success(T result, HeaderParser.Entry cacheEntry) {
        return new HttpResponse<>(result, cacheEntry, null);
    }

    public static <T> HttpResponse<T> error(Exception error) {
        return new HttpResponse<>(null, null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public String getHeader(String name, String defaultValue) {
        Map<String, String> headers = cacheEntry == null ? null : cacheEntry.headers;
        if (headers == null || name == null) {
            return defaultValue;
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (name.equalsIgnoreCase(header.getKey())) {
                return header.getValue();
            }
        }
        return defaultValue;
    }
}
