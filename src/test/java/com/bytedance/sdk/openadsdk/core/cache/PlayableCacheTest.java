/*
 * Checks that two back-to-back preload calls for the same ad cause exactly one request for its zip
 * and exactly one callback, and that the callback runs on the main looper's thread. The test
 * builds a one-entry zip in memory and serves it from a MockWebServer with a delayed body, so the
 * second call arrives while the first download is still open. It then runs the Robolectric main
 * looper until the callback fires. A last short wait on the server confirms that no second fetch
 * followed.
 */
package com.bytedance.sdk.openadsdk.core.cache;

import android.os.Looper;

import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.core.data.AdMaterialInfo;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The playable cache: a preload fetches the ad's zip once, however often it is asked while it loads. */
@RunWith(RobolectricTestRunner.class)
public class PlayableCacheTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // Runs even when the test fails, so the server's port is released.
        server.shutdown();
    }

    @Test
    public void preloadFetchesTheZipOnceAndAnswersOnTheMainThread() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the archive's central directory, so the bytes are
        // read only after the try block.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html>play</html>".getBytes("UTF-8"));
            zip.closeEntry();
        }
        // The 300 ms body delay keeps the first download in progress while the second preload call
        // is made.
        server.enqueue(new MockResponse().setBody(new Buffer().write(bytes.toByteArray())).setBodyDelay(300, TimeUnit.MILLISECONDS));
        server.start();
        AdMaterialInfo play = new AdMaterialInfo();
        play.setUrl(server.url("/playable.zip").toString());
        AdInfo ad = new AdInfo();
        ad.setAdId("ad-1"); // and no slot key, as a parsed ad has none
        ad.setPlayInfo(play);
        final List<Thread> answers = new ArrayList<>();
        // Records only the thread each answer arrives on; the count and the thread are both
        // asserted below.
        WebResourceCache.CacheCallback callback = success -> answers.add(Thread.currentThread());

        WebResourceCache.getInstance().preload(ad, callback);
        WebResourceCache.getInstance().preload(ad, callback);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("/playable.zip", request.getPath());
        // Up to 250 rounds of 20 ms, about 5 s. Posted main-looper tasks run only when the looper
        // is idled, so the answer cannot arrive without this loop.
        for (int i = 0; i < 250 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, answers.size());
        assertEquals(Looper.getMainLooper().getThread(), answers.get(0));
        // A null after 100 ms means no second request reached the server.
        assertNull(server.takeRequest(100, TimeUnit.MILLISECONDS));
    }
}
