/*
 * Drives a CacheWorker over an EventCacheStore against an ApiServer that answers 200 and then 509.
 * The first record must reach /ad/log with its label, and the second receives the 509. After that,
 * a third record must produce no request. Uploads happen on the worker's thread, so the test polls
 * with waitFor while idling the main looper.
 */
package com.bytedance.sdk.openadsdk.cache2;

import android.app.Application;

import com.bytedance.sdk.openadsdk.adhost.ApiServer;
import com.bytedance.sdk.openadsdk.core.AppContext2;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The ad event log: the worker that the SDK's provider builds uploads each record, and backs off on 509. */
@RunWith(RobolectricTestRunner.class)
public class EventLogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final ApiServer api = new ApiServer();

    /**
     * Polls up to 250 times 20 ms, about 5 s in all. On timeout it returns quietly, and the
     * assertion that follows then fails.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void recordIsUploadedAndTheServerCanStopTheLog() throws Exception {
        // The base path "/ad" makes every request path start with /ad, and the two answers are
        // served in queue order.
        api.start("/ad", new MockResponse().setBody("{}"), new MockResponse().setResponseCode(509).setBody("{}"));
        EventCacheStore store = new EventCacheStore(app);
        CacheWorker<CacheRecord> worker = new CacheWorker<>(store, AppContext2.getRequestManager(),
                PreloadThread.LoadConfig.createDefault(), () -> true);
        worker.start();

        worker.enqueue(new CacheRecord("r1", new JSONObject().put("label", "click")));
        waitFor(() -> api.server.getRequestCount() == 1);
        // The count is already 1, so this takes the recorded upload at once for its path and body
        // to be checked.
        RecordedRequest upload = api.server.takeRequest();
        assertEquals("/ad/log", upload.getPath());
        assertTrue(upload.getBody().readUtf8().contains("click"));

        worker.enqueue(new CacheRecord("r2", new JSONObject().put("label", "show")));
        waitFor(() -> api.server.getRequestCount() == 2);
        // 509: the log stops sending and backs off, so the next record waits in the store
        worker.enqueue(new CacheRecord("r3", new JSONObject().put("label", "play")));
        // The fixed wait gives the worker time to send r3 if it were going to; a count that stays
        // at 2 shows the record was held back.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(2, api.server.getRequestCount());
        // Stops the worker so its thread does not outlive the test.
        worker.stop();
    }
}
