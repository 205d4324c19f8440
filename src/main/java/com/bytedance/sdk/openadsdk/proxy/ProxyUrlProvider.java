package com.bytedance.sdk.openadsdk.proxy;

import com.bytedance.sdk.openadsdk.cache.disk.DiskLruCache;
import com.bytedance.sdk.openadsdk.netutil.NetUtils;
import com.bytedance.sdk.openadsdk.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The local proxy that the video player reads through: its URLs name a video's cache key and its source URLs, and it
 * answers a request that ProxyConfig parses with the video's bytes in the disk cache.
 */
public class ProxyUrlProvider {

    private static final ProxyUrlProvider INSTANCE = new ProxyUrlProvider();

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private volatile ServerSocket server;

    public static ProxyUrlProvider getInstance() {
        return INSTANCE;
    }

    /** Starts the proxy on a free port of this machine's loopback address. */
    public synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            LogUtils.debug("video proxy did not start: " + e);
            return;
        }
        executor.execute(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket socket = server.accept();
                    executor.execute(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /**
     * @return the proxy's URL for the video under the key, its query built by ProxyConfig.buildBody (which
     * ProxyConfig.parse reads back; it has no part for the downloader flag); or the first source URL while the proxy
     * is not running or the query is too long
     */
    public String getProxyUrl(boolean downloader, boolean usingAlias, String key, String... urls) {
        ServerSocket running = server;
        if (running == null || urls == null || urls.length == 0) {
            return urls == null || urls.length == 0 ? null : urls[0];
        }
        String query = ProxyConfig.buildBody(usingAlias ? "1" : "0", key, new ArrayList<>(Arrays.asList(urls)));
        return query == null ? urls[0] : "http://127.0.0.1:" + running.getLocalPort() + "/" + query;
    }

    private void serve(Socket socket) {
        try {
            ProxyConfig request = ProxyConfig.parse(socket.getInputStream());
            DiskLruCache cache = MediaCacheConfig.isCacheEnabled() ? MediaCacheConfig.getDiskCache() : null;
            File file = cache == null ? null : cache.getFile(request.rules.secondValue);
            OutputStream out = socket.getOutputStream();
            if (file == null || !file.exists()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            file.setLastModified(System.currentTimeMillis());
            out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + file.length() + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException | ProxyConfig.ParseException e) {
            LogUtils.debug("video proxy request failed: " + e);
        } finally {
            NetUtils.closeQuietly(socket);
        }
    }
}
