package com.bytedance.sdk.openadsdk.preload.geckox.http;

import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.BufferOutputStream;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.IoUtils;
import com.umeng.download.pro.gk;
import com.umeng.download.pro.he;
import com.umeng.download.pro.hh;
import com.umeng.download.pro.hi;
import com.umeng.download.pro.hl;
import com.umeng.download.pro.hm;

import java.io.BufferedInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpDownloader implements DownloadService2 {

    protected hi client;
    protected hi longTimeoutClient;

    public HttpDownloader() {
        client = new hi.a().a(10, TimeUnit.SECONDS)
                .b(10, TimeUnit.SECONDS)
                .a(SslUtils.createSocketFactory())
                .a(SslUtils.createHostnameVerifier())
                .c(10, TimeUnit.SECONDS).a();
        longTimeoutClient = new hi.a().a(10, TimeUnit.SECONDS)
                .b(30, TimeUnit.SECONDS)
                .a(SslUtils.createSocketFactory())
                .a(SslUtils.createHostnameVerifier())
                .c(30, TimeUnit.SECONDS).a();
    }

    private Map<String, String> headersToMap(he headers) {
        if (headers == null) {
            return null;
        }
        Map<String, String> map = null;
        map = new HashMap<>();
        for (String name : headers.b()) {
            String value = headers.a(name);
            map.put(name, value);
        }
        return map;
    }

    @Override
    public void downloadTo(String url, long id, BufferOutputStream outputStream) throws Exception {
        gk response = null;
        BufferedInputStream bufferedInputStream = null;
        int code = 0;
        try {
            hl request = new hl.a().a().a(url).d();
            response = longTimeoutClient.a(request).a();
            code = response.c();
            bufferedInputStream = new BufferedInputStream(response.g().d());
            byte[] bytes = new byte[2048];
            int length;
            while ((length = bufferedInputStream.read(bytes, 0, bytes.length)) != -1) {
                outputStream.write(bytes, 0, length);
            }
        } catch (Exception e) {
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
            IoUtils.closeQuietly(bufferedInputStream);
        }
    }

    @Override
    public HttpResponse fetch(String url, String json) throws Exception {
        hh mediaType = hh.a(decodeString("")
                .intern());
        hm body = hm.a(mediaType, json);
        hl request = new hl.a().a(url).a(body).d();
        gk response = client.a(request).a();
        return new HttpResponse(headersToMap(response.f()),
                response.c() == 200 ? response.g().e() : null,
                response.c(),
                response.d());
    }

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
