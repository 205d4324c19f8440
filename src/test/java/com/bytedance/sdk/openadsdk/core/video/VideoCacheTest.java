package com.bytedance.sdk.openadsdk.core.video;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.cache.request.CacheManager;
import com.bytedance.sdk.openadsdk.cache.request.CacheRequest;
import com.bytedance.sdk.openadsdk.core.video.cache.file.CacheFiles;
import com.bytedance.sdk.openadsdk.core.video.cache.file.FileCacheStream;
import com.bytedance.sdk.openadsdk.core.video.info.VideoInfo;
import com.bytedance.sdk.openadsdk.core.video.player.VideoPlayerProxy;
import com.bytedance.sdk.openadsdk.core.video.preload.VideoPreloader;
import com.bytedance.sdk.openadsdk.proxy.ProxyUrlProvider;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The video cache and its proxy as far as their hidden literals let them go, and the video player. */
@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void preloadAndStreamStopAtTheirHiddenLiterals() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("video bytes"));
        server.start();
        try {
            VideoPreloader preloader = new VideoPreloader(app, server.url("/v.mp4").toString(), "v1", 1024);
            assertFalse(preloader.isCached());
            preloader.preload();
            Thread.sleep(300);
            // the ranged request's header name is hidden (""), which okhttp refuses before anything is sent
            assertEquals(0, server.getRequestCount());
            assertFalse(CacheFiles.resolveCacheFile(app, "v1").exists());
        } finally {
            server.shutdown();
        }
        // the cache file's open mode is hidden (""), which RandomAccessFile refuses
        assertThrows(IllegalArgumentException.class,
                () -> new FileCacheStream("http://video.test/v.mp4", "v2", CacheFiles.resolveCacheFile(app, "v2")));
    }

    @Test
    public void proxyRequestFallsBackToTheSourceUrl() {
        CacheRequest request = new CacheRequest();
        request.url = "http://video.test/v.mp4";
        // the disk cache needs the storage state, which is compared with a hidden literal (""): init fails, the
        // request is refused and the player gets the source URL
        assertFalse(CacheManager.getInstance().addRequest(request));
        assertEquals("http://video.test/v.mp4", CacheManager.getInstance().getProxyUrl(request));

        // a running proxy's URL carries ProxyConfig.buildBody's query, whose keys and separators are hidden: the
        // alias flag, the key, then each source URL's index and URL run together
        ProxyUrlProvider.getInstance().start();
        String proxied = ProxyUrlProvider.getInstance().getProxyUrl(false, false, "v1", request.url);
        assertTrue(proxied, proxied.matches("http://127\\.0\\.0\\.1:\\d+/0v10" + Pattern.quote(Uri.encode(request.url))));
    }

    @Test
    public void videoPausedWhilePreparingStaysPausedUntilResumed() {
        VideoInfo video = new VideoInfo();
        video.url = "http://video.test/v.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.url), new ShadowMediaPlayer.MediaInfo(1000, 50));
        VideoPlayerProxy player = new VideoPlayerProxy(new Handler(Looper.getMainLooper()));
        player.setDataSource(video);
        player.start(false, 0, true);
        player.pause();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(player.isPaused());
        assertFalse(player.isPlaying());

        player.resume();
        assertTrue(player.isPlaying());
    }
}
