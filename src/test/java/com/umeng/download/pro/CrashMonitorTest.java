package com.umeng.download.pro;

import android.app.Application;

import com.bytedance.sdk.openadsdk.adhost.HostCrashConfig;
import com.bytedance.tea.crash.upload.CrashUploadService;
import com.bytedance.tea.crash.upload.ReportUploader;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The crash and ANR monitor, with a MockWebServer as the collection server. From the start, AppMonitor.init stops
 * at once: ProcessMemoryInfo.isCrashUploadProcess cuts the upload process's suffix at a hidden separator (""), and
 * every process name ends with what is left, so the monitor takes each process for the upload process. The tests
 * do what init does past that point.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("adhost.crash.url", server.url("/crash").toString());
        GlobalContext.init(app, new HostCrashConfig());
        CrashProcessor.init(app);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("adhost.crash.url");
        server.shutdown();
    }

    @Test
    public void crashIsPostedAndThePreviousHandlerStillRuns() throws Exception {
        assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        List<Throwable> chained = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> chained.add(ex));
        CrashHandler.getInstance().setCallback(new DefaultCrashCallback(app));
        server.enqueue(new MockResponse());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30)); // crashes in the first 20 s of uptime are not reported
        RuntimeException crash = new IllegalStateException("crash");
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        thread.join();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertTrue(new JSONObject(request.getBody().readUtf8()).length() > 0);
        assertEquals(List.of(crash), chained);
    }

    @Test
    public void crashThatCannotBeSentIsKeptForTheUploadService() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        ReportUploader.getInstance().uploadCrash(new JSONObject().put("crash", "kept"));
        assertEquals(CrashUploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        String[] kept = new File(app.getFilesDir(), "crash_reports").list();
        assertEquals(1, kept.length);
    }

    @Test
    public void blockedMainLooperIsMeasuredButNoAnrReportIsBuilt() throws Exception {
        ReporterHolder.getInstance(app).start();
        // Robolectric's main looper does not print its messages: the test prints them as Looper.loop does, around
        // two messages that block the main thread for a second each; the first starts the tick thread. (CrashHandler's
        // watchdog sleeps through Robolectric's clock, so more ticks may pass between the messages.)
        message(0);
        int before = BlockMonitor.recordsToJson().length();
        message(1);
        assertTrue(BlockMonitor.recordsToJson().length() > before);
        // The error state comes from the ActivityManager looked up under a hidden service name (""), which gives
        // none, so no ANR report is built and nothing is uploaded.
        assertFalse(new CrashReporter(app).reportCrash(100, null, 1));
        assertEquals(0, server.getRequestCount());
    }

    private static void message(int what) {
        LooperMonitor.getInstance().println(">>>>> Dispatching to Handler (android.os.Handler) {1} null: " + what);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(MainHandler.getThread().getLooper()).idle();
        LooperMonitor.getInstance().println("<<<<< Finished to Handler (android.os.Handler) {1} null");
    }

    @Test
    public void sameReportGoesOutTwiceBecauseTheDedupeStoreHasNoName() throws Exception {
        // DbManager keeps the key of each report sent; its database and table names are hidden (""), so no key is kept.
        DbManager.getInstance().open(app);
        DbManager.getInstance().insert(TimestampedRecord.create("key"));
        assertFalse(DbManager.getInstance().hasRecord("key"));
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        JSONObject report = new JSONObject().put("anr", "main");
        ReportUploader.getInstance().uploadAnr(report);
        ReportUploader.getInstance().uploadAnr(report);
        assertEquals(2, server.getRequestCount());
    }
}
