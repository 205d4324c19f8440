/*
 * Opens a streaming GET for a download through the shared OkHttpClient from DownloadManager and
 * wraps the result as a ResponseStream. Each request header value passes through
 * DownloadUtils2.escapeControlChars, and the call runs synchronously on the caller's thread. When
 * the response has a body, its byte stream is wrapped in a GZIPInputStream if a chosen response
 * header equals a fixed value, ignoring case. The returned object exposes that stream, the status
 * code and the headers; disconnect cancels the call, and release closes the body and then cancels.
 * A response without a body gives null.
 */
package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.umeng.download.pro.HttpHeader;
import com.umeng.download.pro.ResponseStream;
import com.umeng.download.pro.StreamResponse;
import com.umeng.download.pro.StreamFactory;
import com.umeng.download.pro.DownloadUtils2;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpDownloadConnector implements StreamFactory {


    @Override
    public StreamResponse open(int downloadId, String url, List<HttpHeader> headers) throws IOException {

        OkHttpClient okHttpClient = DownloadManager.getOkHttpClient();

        // Without a configured client the method throws IOException and sends no request.
        if (okHttpClient == null) {
            throw new IOException(decodeString27("").intern());
        }

        final Request.Builder builder = new Request.Builder().url(url);
        if (headers != null && headers.size() > 0) {
            for (HttpHeader header : headers) {
                // addHeader keeps earlier values of the same name instead of replacing them.
                builder.addHeader(header.getName(), DownloadUtils2.escapeControlChars(header.getValue()));
            }
        }

        final Call call = okHttpClient.newCall(builder.build());
        // execute blocks until the response headers arrive and throws IOException on network
        // failure.
        Response response = call.execute();

        if (response == null) {
            throw new IOException(decodeString27("").intern());
        }

        ResponseBody body = response.body();

        // A missing body falls through to return null, so callers must check for null.
        if (body != null) {

            InputStream stream = body.byteStream();
            final ResponseBody finalBody = body;
            final Response finalResponse = response;

            String contentEncoding = response.header(decodeString27("").intern());
            if (contentEncoding != null && decodeString27("").intern()
                    .equalsIgnoreCase(contentEncoding)) {
                // GZIPInputStream reads the gzip header as it is constructed, so a body that is
                // not gzip makes open throw IOException here.
                if (!(stream instanceof GZIPInputStream)) {
                    stream = new GZIPInputStream(stream);
                }
            }

            final InputStream inputStream = stream;

            // The caller owns the returned object and must call release to free the body and the
            // connection.
            return new ResponseStream() {
                @Override
                public InputStream getStream() throws IOException {
                    return inputStream;
                }

                @Override
                public int getStatusCode() throws IOException {
                    return finalResponse.code();
                }

                @Override
                public String getHeader(String s) {
                    return finalResponse.header(s);
                }

                @Override
                public void disconnect() {
                    // disconnect only cancels the call; it does not close the body.
                    if (call != null && !call.isCanceled()) {
                        call.cancel();
                    }
                }

                @Override
                public void release() {
                    // The body is closed before the call is cancelled, and any throwable is
                    // swallowed, so release never throws.
                    try {
                        if (finalBody != null) {
                            finalBody.close();
                        }
                        if (call != null && !call.isCanceled()) {
                            call.cancel();
                        }
                    } catch (Throwable e) {

                    }
                }
            };
        }

        return null;
    }
    /**
     * Transforms each character of the argument with one of four fixed operations chosen by its
     * index modulo four, keeping the length.
     */
    private static String decodeString27(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
               case 0:
                    result.append((char)(chars[i] ^ 0x3640f));
                    break;
               case 1:
                    result.append((char)(chars[i] ^ 0x582a62c1));
                    break;
               case 2:
                    result.append((char)(chars[i] ^ 0x4f551e72));
                    break;
               case 3:
                default:
                    result.append((char)~chars[i]);
                    break;
            }
        }
        return result.toString();
    }
}
