package com.bytedance.sdk.openadsdk.core.video;

import android.app.Application;

import com.bytedance.sdk.openadsdk.core.video.cache.file.CacheFiles;
import com.bytedance.sdk.openadsdk.core.video.cache.file.FileCacheStream;
import com.bytedance.sdk.openadsdk.core.video.preload.VideoPreloader;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

/** The video cache as far as its hidden literals let it go. */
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
}
