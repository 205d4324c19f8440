/*
 * Runs the networked helpers against a MockWebServer. The remote config loader tries a list of
 * hosts, and the resource cache downloads or serves a cached file. The image loader fills views,
 * keeps bitmaps in memory and falls back to an error drawable, and the advertising id is read
 * through a bound service. Work runs on background threads and reports through the main looper, so
 * waitFor alternates short sleeps with idling that looper until a condition holds. The server
 * starts and stops around each test, and the host-list property is cleared so it does not reach
 * other tests.
 */
package com.umeng.download.pro;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.adhost.R;
import com.bytedance.sdk.openadsdk.image.ConfigManager;
import com.bytedance.sdk.openadsdk.image.LoaderCacheProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestStackTest {

    private final MockWebServer server = new MockWebServer();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server.start();
    }

    @After
    public void stop() throws Exception {
        System.clearProperty("adhost.host.config");
        server.shutdown();
    }

    /**
     * Gives up silently after 200 rounds of 20 ms, about four seconds; callers assert afterwards,
     * so a timeout shows as a failed assert.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void remoteConfigFetchTriesEachHostAndTheHiddenKeysKeepTheConfigOut() throws Exception {
        // One queued answer per host: the first nests host_mapping under the empty key, the second
        // holds only an empty string there.
        server.enqueue(new MockResponse().setBody("{\"\":{\"host_mapping\":{\"a.test\":\"b.test\"}}}"));
        server.enqueue(new MockResponse().setBody("{\"\":\"\"}"));
        // Both hosts are paths on the same server, so the request paths tell which host was tried
        // and in what order.
        System.setProperty("adhost.host.config", server.url("/config/a") + "," + server.url("/config/b"));
        RemoteConfigLoader loader = RemoteConfigLoader.getInstance(app);
        // The loader is a process-wide singleton: the end of an earlier fetch (102) may have been posted to an
        // earlier test's main looper, so it is posted again here to free the loader.
        loader.handler.sendEmptyMessage(102);
        ShadowLooper.idleMainLooper();
        // Accepted only because the message above freed the loader.
        assertTrue(loader.startFetch(true));
        waitFor(() -> server.getRequestCount() == 2);

        assertEquals("/config/a", server.takeRequest(1, TimeUnit.SECONDS).getRequestUrl().encodedPath());
        assertEquals("/config/b", server.takeRequest(1, TimeUnit.SECONDS).getRequestUrl().encodedPath());
        // Neither answer became config, so there is no mapping and a.test comes back unchanged.
        assertNull(HttpDnsManager.getInstance().getConfig());
        assertEquals("https://a.test/x", HttpDnsManager.getInstance().resolveUrl("https://a.test/x"));
        // the second answer holds no data object: that host fails too, the fetch ends and the loader takes the next
        final boolean[] free = {false};
        // The assignment inside the lambda keeps the latest answer, so free[0] tells whether a new
        // fetch could start once the first ended.
        waitFor(() -> free[0] = loader.startFetch(false));
        assertTrue(free[0]);
    }

    @Test
    public void resourceCacheDownloadStopsAtTheHiddenFileModeAndTheSecondLoadComesFromTheCache() throws Exception {
        server.enqueue(new MockResponse().setBody("zip bytes"));
        final File cached = new File(app.getCacheDir(), "cached.bin");
        // An empty file the listener offers as the cached copy in the second load.
        new FileOutputStream(cached).close();
        final List<String> heard = new ArrayList<>();
        // Off for the first load, which must go to the server; on for the second, which should be
        // served from the cached file.
        final boolean[] offerCache = {false};
        ResourceCache.CacheListener listener = new ResourceCache.CacheListener() {
            public File getTargetFile(String url) { return new File(app.getCacheDir(), "target.bin"); }
            public void saveCache(String url, File file) { heard.add("saved"); }
            public File getCachedFile(String url) { return offerCache[0] ? cached : null; }
            public void onProgress(long current, long total) { }
            public void onSuccess(HttpResponse<File> response) { heard.add("success " + response.result); }
            public void onFailure(HttpResponse<File> response) { heard.add("failure " + response.error.getClass().getSimpleName()); }
        };
        ResourceCache cache = new ResourceCache(app, CacheDirs.getRequestQueue(app));
        int before = server.getRequestCount();
        cache.load(server.url("/res.zip").toString(), listener);
        waitFor(() -> !heard.isEmpty());
        // The download reaches the server exactly once and then ends as a ParseError.
        assertEquals("failure ParseError", heard.get(0));
        assertEquals(before + 1, server.getRequestCount());

        offerCache[0] = true;
        cache.load(server.url("/res.zip").toString(), listener);
        ShadowLooper.idleMainLooper();
        assertEquals("success " + cached, heard.get(1));
        // The request count is unchanged, so the cached copy was used without a network call.
        assertEquals(before + 1, server.getRequestCount());
    }

    @Test
    public void imagesLoadIntoTheViewStayInMemoryAndFailToTheErrorDrawable() throws Exception {
        // A 4 × 3 PNG is the first queued answer and a 500 the second, which the missing image
        // receives.
        Bitmap picture = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        server.enqueue(new MockResponse().setResponseCode(500));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigManager images = ConfigManager.getInstance(app);

        final ImageView view = new ImageView(activity);
        String url = server.url("/a.png").toString();
        // The target carries the drawable shown when loading fails.
        images.load(url, view, ConfigManager.createTarget(url, view, 0, R.drawable.tt_ad_logo));
        waitFor(() -> view.getDrawable() != null);
        Bitmap kept = LoaderCacheProvider.get().getBitmap(url);
        // The view shows the very bitmap object held in the memory cache.
        assertSame(kept, ((BitmapDrawable) view.getDrawable()).getBitmap());

        int before = server.getRequestCount();
        ImageView again = new ImageView(activity);
        // This load has no target and no wait: the assert right after it shows the bitmap comes
        // from memory and is set before load returns.
        images.load(url, again);
        assertSame(kept, ((BitmapDrawable) again.getDrawable()).getBitmap());
        assertEquals(before, server.getRequestCount());

        final ImageView broken = new ImageView(activity);
        String missing = server.url("/missing.png").toString();
        images.load(missing, broken, ConfigManager.createTarget(missing, broken, 0, R.drawable.tt_ad_logo));
        waitFor(() -> broken.getDrawable() != null);
        // The 500 answer leads to the error drawable, recognised by the resource it was created
        // from.
        assertEquals(R.drawable.tt_ad_logo, shadowOf(broken.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void advertisingIdComesFromTheBoundService() throws Exception {
        assertTrue(IdentifierState.initialized);
        // Answers every transaction with no exception followed by the string oaid-1234.
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                reply.writeString("oaid-1234");
                return true;
            }
        };
        // Robolectric hands this binder to any bind request for the component with empty package
        // and class names.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("", ""), service);
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // getOaid runs on a worker thread and the main looper is idled meanwhile, so the service
        // connection can be delivered while the lookup waits.
        Future<String> oaid = worker.submit(() -> IdentifierManager.getOaid(app));
        for (int i = 0; i < 100 && !oaid.isDone(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("oaid-1234", oaid.get(1, TimeUnit.SECONDS));
        worker.shutdown();
    }
}
