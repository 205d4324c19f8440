/*
 * Implements DownloadService2 with OkHttp, using two clients that share the trust setup from
 * SslUtils. A client with 10-second timeouts serves POST requests, and one with 30-second read and
 * write timeouts serves file downloads. downloadTo() copies the response body into the given
 * stream in 2 KB chunks and wraps any failure with the HTTP code and URL. fetch() posts the string
 * body and packs the headers, body, code and message into an HttpResponse.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.http;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.BufferOutputStream;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.IoUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpDownloader implements DownloadService2 {

    protected OkHttpClient client;
    protected OkHttpClient longTimeoutClient;

    public HttpDownloader() {
        // Connect, read and write timeouts are all 10 seconds; fetch() uses this client.
        client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .sslSocketFactory(SslUtils.createSocketFactory())
                .hostnameVerifier(SslUtils.createHostnameVerifier())
                .writeTimeout(10, TimeUnit.SECONDS).build();
        // Same connect timeout, but 30-second read and write timeouts for the longer body
        // transfers in downloadTo().
        longTimeoutClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .sslSocketFactory(SslUtils.createSocketFactory())
                .hostnameVerifier(SslUtils.createHostnameVerifier())
                .writeTimeout(30, TimeUnit.SECONDS).build();
    }

    /**
     * Returns null for null headers. When a name has several values, Headers.get keeps only the
     * last one.
     */
    private Map<String, String> headersToMap(Headers headers) {
        if (headers == null) {
            return null;
        }
        Map<String, String> map = null;
        map = new HashMap<>();
        for (String name : headers.names()) {
            String value = headers.get(name);
            map.put(name, value);
        }
        return map;
    }

    @Override
    public void downloadTo(String url, long id, BufferOutputStream outputStream) throws Exception {
        Response response = null;
        BufferedInputStream bufferedInputStream = null;
        // code stays 0 if the call fails before a response arrives, so a 0 in the wrapped message
        // means no HTTP status was received.
        int code = 0;
        try {
            Request request = new Request.Builder().get().url(url).build();
            response = longTimeoutClient.newCall(request).execute();
            code = response.code();
            // A non-2xx response is closed and turned into an IOException carrying the status
            // message; the catch below then adds the code.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException(response.message());
            }
            bufferedInputStream = new BufferedInputStream(response.body().byteStream());
            byte[] bytes = new byte[2048];
            int length;
            // read returns -1 at the end of the body, and each chunk of up to 2048 bytes is
            // written as it is read.
            while ((length = bufferedInputStream.read(bytes, 0, bytes.length)) != -1) {
                outputStream.write(bytes, 0, length);
            }
        } catch (Exception e) {
            // Every failure, including stream IOExceptions, is rethrown as a RuntimeException. Its
            // message joins the status code, URL and cause message, and the original exception is
            // kept as the cause.
            throw new RuntimeException(decodeString("")
                    .intern()
                    + code
                    + decodeString("")
                            .intern()
                    + url
                    + decodeString("")
                            .intern()
                    + e.getMessage(),
                    e);
        } finally {
            // Closes the body stream whether or not the copy succeeded.
            IoUtils.closeQuietly(bufferedInputStream);
        }
    }

    @Override
    public HttpResponse fetch(String url, String json) throws Exception {
        // RequestBody.create encodes the string with the media type's charset, or UTF-8 when it
        // names none.
        MediaType mediaType = MediaType.parse(decodeString("")
                .intern());
        RequestBody body = RequestBody.create(mediaType, json);
        Request request = new Request.Builder().url(url).post(body).build();
        Response response = client.newCall(request).execute();
        // The body is read only for status 200, so any other code, other 2xx codes included,
        // yields a null body and callers must check statusCode. Exceptions from execute()
        // propagate unwrapped, unlike in downloadTo().
        return new HttpResponse(headersToMap(response.headers()),
                response.code() == 200 ? response.body().string() : null,
                response.code(),
                response.message());
    }

    /**
     * Maps each char by its index mod 4: XOR with one of three constants, or complement at every
     * fourth position.
     */
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x399f9));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x583a443e));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xdc7eeb7c));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }

}
