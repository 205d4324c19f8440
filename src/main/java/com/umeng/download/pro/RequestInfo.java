/*
 * A request's method, URL and listener are fixed at construction, while its retry policy, caching
 * flag and tag are set through setters that return this, so they chain. A subclass must supply
 * parseNetworkResponse to turn a raw NetworkResponse into an HttpResponse. It may override
 * headers, body, content type, priority and progress. The result then reaches the listener through
 * deliverResponse or deliverError.
 */
package com.umeng.download.pro;

import java.util.Collections;
import java.util.Map;

/**
 * A request that a TaskQueue runs: its method, URL, headers and body, how it is retried, and how its answer
 * becomes its result, which goes to its listener.
 */
public abstract class RequestInfo<T> {

    /** Request methods. */
    public static final int GET = 0;
    public static final int POST = 1;

    private final int method;
    private final String url;
    private final HttpResponse.ResponseListener<T> listener;
    /**
     * Each request gets its own default policy: 2500 ms timeout, one retry, multiplier 1.
     */
    private RetryPolicy retryPolicy = new RetryPolicy();
    private boolean shouldCache = true;
    /**
     * Volatile, so a cancel or a recorded address written on one thread is seen on another without
     * locking.
     */
    private volatile boolean canceled;
    private Object tag;
    private volatile String ipAddrStr;

    public RequestInfo(String url, HttpResponse.ResponseListener<T> listener) {
        this(GET, url, listener);
    }

    public RequestInfo(int method, String url, HttpResponse.ResponseListener<T> listener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /** The address the request's host resolved to when it was sent. */
    public String getIpAddrStr() {
        return ipAddrStr;
    }

    /**
     * Package-private, so only code in this package records the address.
     */
    void setIpAddrStr(String ipAddrStr) {
        this.ipAddrStr = ipAddrStr;
    }

    public RequestInfo<T> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public RequestInfo<T> setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    public boolean shouldCache() {
        return shouldCache;
    }

    public RequestInfo<T> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Only sets the flag; whatever runs the request has to check isCanceled to act on it.
     */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public Map<String, String> getHeaders() throws AuthException {
        return Collections.emptyMap();
    }

    /** The body sent with a POST, or null. */
    public byte[] getBody() {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    /** Puts the request on the queue. */
    public RequestInfo<T> build(TaskQueue queue) {
        // Returns this, so the caller keeps a handle for cancel or getTag after queuing.
        queue.add(this);
        return this;
    }

    protected abstract HttpResponse<T> parseNetworkResponse(NetworkResponse response);

    protected void deliverResponse(HttpResponse<T> response) {
        // With no listener, the result is dropped without notice.
        if (listener != null) {
            listener.onSuccess(response);
        }
    }

    protected void deliverError(HttpResponse<T> response) {
        if (listener != null) {
            listener.onFailure(response);
        }
    }

    protected void onProgress(long transferredBytes, long totalSize) {
    }
}
