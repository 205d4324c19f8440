package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.umeng.download.pro.vc;
import com.umeng.download.pro.vp;
import com.umeng.download.pro.vq;
import com.umeng.download.pro.wi;
import com.umeng.download.pro.wl;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpHeadFetcher implements vq {

    @Override
    public vp a(String url, List<vc> headers) throws IOException {

        OkHttpClient okHttpClient = DownloadManager.getOkHttpClient();

        if (okHttpClient == null) {
            throw new IOException(decodeString26("").intern());
        }

        final Request.Builder builder = new Request.Builder()
                .url(url)
                .head();

        if (headers != null && headers.size() > 0) {
            for (vc header : headers) {
                builder.addHeader(header.a(), wl.f(header.b()));
            }
        }

        final Call call = okHttpClient.newCall(builder.build());
        Response response = call.execute();

        if (response == null) {
            throw new IOException(decodeString26("").intern());
        }

        if (wi.a(2097152)) {
            response.close();
        }

        final Response finalResponse = response;

        return new vp() {
            @Override
            public int b() throws IOException {
                return finalResponse.code();
            }

            @Override
            public String a(String s) {
                return finalResponse.header(s);
            }

            @Override
            public void c() {
                if (call != null && !call.isCanceled()) {
                    call.cancel();
                }
            }
        };
    }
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
