/*
 * Sends a HEAD request for a URL through the shared OkHttpClient and exposes the response's status
 * code and headers as a BaseResponse. Header values are escaped as they are copied, and the call
 * runs synchronously. When bit 2097152 is set, the response is closed at once. The status code and
 * headers stay readable after closing, because closing an OkHttp Response releases only its body.
 */
package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.umeng.download.pro.HttpHeader;
import com.umeng.download.pro.BaseResponse;
import com.umeng.download.pro.ConnectionFactory;
import com.umeng.download.pro.DownloadUtils;
import com.umeng.download.pro.DownloadUtils2;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpHeadFetcher implements ConnectionFactory {

    @Override
    public BaseResponse connect(String url, List<HttpHeader> headers) throws IOException {

        OkHttpClient okHttpClient = DownloadManager.getOkHttpClient();

        if (okHttpClient == null) {
            // Without a configured client the method throws IOException and sends no request.
            throw new IOException(decodeString26("").intern());
        }

        final Request.Builder builder = new Request.Builder()
                .url(url)
                .head();

        if (headers != null && headers.size() > 0) {
            for (HttpHeader header : headers) {
                builder.addHeader(header.getName(), DownloadUtils2.escapeControlChars(header.getValue()));
            }
        }

        final Call call = okHttpClient.newCall(builder.build());
        Response response = call.execute();

        if (response == null) {
            throw new IOException(decodeString26("").intern());
        }

        // When the bit is clear, nothing here closes the response; disconnect only cancels the
        // call.
        if (DownloadUtils.hasFlag(2097152)) {
            response.close();
        }

        final Response finalResponse = response;

        // Both methods read from the captured Response, so they work after the call has finished.
        return new BaseResponse() {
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
                if (call != null && !call.isCanceled()) {
                    call.cancel();
                }
            }
        };
    }
    /**
     * Transforms each character of the argument with one of four fixed operations chosen by its
     * index modulo four, keeping the length.
     */
    private static String decodeString26(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
               case 0:
                    result.append((char)(chars[i] ^ 0x376f0));
                    break;
               case 1:
                    result.append((char)(chars[i] ^ 0x582ca17a));
                    break;
               case 2:
                    result.append((char)(chars[i] ^ 0x526d7560));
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
