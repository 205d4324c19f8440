/*
 * Implements the download service with HttpURLConnection. downloadTo streams a URL's body into the
 * caller's buffer stream. fetch posts a UTF-8 string and returns the status code, the status
 * message and the body as text.
 */
package com.bytedance.sdk.openadsdk.preload.geckox;

import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.BufferOutputStream;
import com.bytedance.sdk.openadsdk.preload.geckox.http.DownloadService2;
import com.bytedance.sdk.openadsdk.preload.geckox.http.HttpResponse;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The host app's network in the tests: plain HttpURLConnection. */
public final class HostNetwork implements DownloadService2 {
    @Override
    public void downloadTo(String url, long fileSize, BufferOutputStream stream) throws Exception {
        // Copies the body in 4 KiB chunks until read returns -1. The caller's buffer stream is
        // written to but never closed here.
        InputStream in = new URL(url).openStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            stream.write(buffer, 0, n);
        }
        in.close();
    }

    @Override
    public HttpResponse fetch(String url, String content) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Requesting output makes HttpURLConnection send the content as a request body with POST.
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(content.getBytes(StandardCharsets.UTF_8));
        out.close();
        int code = connection.getResponseCode();
        // Keeps at most 64 KiB of body. When the buffer is full, read is asked for zero bytes,
        // returns 0, and the loop ends. getInputStream throws for status codes of 400 and up, so
        // such replies reach the caller as exceptions.
        byte[] body = new byte[64 * 1024];
        int length = 0;
        InputStream in = connection.getInputStream();
        for (int n; (n = in.read(body, length, body.length - length)) > 0; ) {
            length += n;
        }
        // The response carries no headers, only the body text, the code and the message.
        return new HttpResponse(null, new String(body, 0, length, StandardCharsets.UTF_8), code, connection.getResponseMessage());
    }
}
