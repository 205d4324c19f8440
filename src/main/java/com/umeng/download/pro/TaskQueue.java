/*
 * Each added request runs on one of four pooled threads. perform loops over the attempts, execute
 * does one HTTP exchange and returns it as a NetworkResponse, and readAll drains a response body
 * into memory. An exception in an attempt leads to another attempt with the policy's timeout for
 * that attempt number, while a completed exchange with any status ends the loop. A file download
 * with a 2xx status is streamed to disk inside execute instead of being read into memory.
 * Cancellation is checked before the first attempt and again before each later one.
 */
package com.umeng.download.pro;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests over HttpURLConnection on its own threads: the URL goes through the URL transformer that
 * CacheDirs holds, a failed attempt is tried again as the request's RetryPolicy says, the request listener that
 * CacheDirs holds hears of each answer or error, and the result goes to the request's listener on the queue's
 * thread.
 */
public class TaskQueue {

    private final Context context;
    /**
     * Four worker threads, so at most four requests are in flight at once; further ones wait in
     * the executor's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4, new NamedThreadFactory("task-queue"));

    public TaskQueue(Context context) {
        this.context = context;
    }

    /**
     * Returns the same request at once; the work runs later on the pool, so the return value says
     * nothing about whether it was sent.
     */
    public <T> RequestInfo<T> add(final RequestInfo<T> request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
        return request;
    }

    private <T> void perform(RequestInfo<T> request) {
        if (request.isCanceled()) {
            return;
        }
        RetryPolicy policy = request.getRetryPolicy();
        // Attempts are the retry count plus one, with a negative count clamped to zero:
        // getMaxRetries 2 gives 3 attempts, and -1 gives 1.
        int attempts = Math.max(0, policy.getMaxRetries()) + 1;
        Exception lastError = null;
        for (int attempt = 0; attempt < attempts && !request.isCanceled(); attempt++) {
            try {
                // timeoutFor receives the zero-based attempt index, so the first try asks for
                // timeoutFor(0).
                NetworkResponse answer = execute(request, policy.timeoutFor(attempt));
                HttpResponse<T> response;
                // Only a 2xx status is parsed; a 404, for example, becomes an error response
                // wrapping the answer without any throw, so it is not retried.
                if (answer.statusCode >= 200 && answer.statusCode < 300) {
                    response = request.parseNetworkResponse(answer);
                } else {
                    response = HttpResponse.error(new RequestException("HTTP " + answer.statusCode, null, answer));
                }
                // The status is set after parsing so that success and error responses both carry
                // it.
                response.statusCode = answer.statusCode;
                RequestListener listener = CacheDirs.getRequestListener();
                if (listener != null) {
                    // The listener hears of every completed exchange here, including non-2xx
                    // statuses and parses that produced an error response.
                    listener.onRequestSuccess(request, response);
                }
                if (response.isSuccess()) {
                    request.deliverResponse(response);
                } else {
                    request.deliverError(response);
                }
                // Returning ends the loop; only an exception thrown in the attempt leads to
                // another try.
                return;
            } catch (Exception e) {
                // Only the latest exception is kept for the final error; earlier ones reach only
                // the listener.
                lastError = e;
                RequestListener listener = CacheDirs.getRequestListener();
                if (listener != null) {
                    listener.onRequestError(request, e);
                }
            }
        }
        // A request cancelled while the attempts ran gets no delivery at all.
        if (!request.isCanceled()) {
            request.deliverError(HttpResponse.<T>error(lastError));
        }
    }

    private NetworkResponse execute(RequestInfo<?> request, int timeoutMs) throws Exception {
        String url = request.getUrl();
        TransformHandler.TextTransformer transformer = CacheDirs.getUrlTransformer();
        if (transformer != null) {
            // The transformer is applied at each attempt, to the request's untransformed URL.
            url = transformer.transformText(url);
        }
        URL target = new URL(url);
        // The host lookup records the IP on the request; if it fails, the exception counts as a
        // failed attempt before any connection opens.
        request.setIpAddrStr(InetAddress.getByName(target.getHost()).getHostAddress());
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        try {
            // One timeout value serves both connecting and reading.
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(false);
            // Headers are set before the body is written, because a connection's request
            // properties can't change once its output stream is open.
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = request.getBody();
            // Any method other than POST keeps the connection's default GET, and its body is not
            // sent.
            if (request.getMethod() == RequestInfo.POST) {
                connection.setRequestMethod("POST");
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                }
            }
            // getResponseCode sends the request and blocks until the status line arrives or the
            // read timeout expires.
            int status = connection.getResponseCode();
            Map<String, String> headers = new LinkedHashMap<>();
            List<HeaderPair> headerList = new ArrayList<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key, so it is left out of
                // both header collections.
                if (header.getKey() == null) {
                    continue;
                }
                for (String value : header.getValue()) {
                    headerList.add(new HeaderPair(header.getKey(), value));
                    // The map keeps the last value for each name while the list keeps them all:
                    // two Set-Cookie headers give two list entries, but only the second in the
                    // map.
                    headers.put(header.getKey(), value);
                }
            }
            // Statuses of 400 and above read the error stream, which may be null; readAll turns
            // null into an empty body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // Only a 2xx answer to a FileDownloadRequest goes to disk; its error statuses are read
            // into memory like any other body.
            if (request instanceof FileDownloadRequest && status >= 200 && status < 300) {
                ((FileDownloadRequest) request).downloadToFile(
                        new NetworkRequest(connection.getContentLengthLong(), in, headerList));
                // The body is null because downloadToFile has already consumed the stream.
                return new NetworkResponse(status, null, headers, headerList);
            }
            return new NetworkResponse(status, readAll(in), headers, headerList);
        } finally {
            // Disconnecting in finally happens only after the body is fully read or written to the
            // file.
            connection.disconnect();
        }
    }

    /**
     * Reads in 4 KB chunks until read returns -1 and closes the stream; a null stream yields an
     * empty array.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        return out.toByteArray();
    }
}
