package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import com.umeng.download.pro.DownloadException;
import com.umeng.download.pro.DownloadInfo;
import com.umeng.download.pro.LoggingDownloadListener;
import com.umeng.download.pro.DownloadRequest2;
import com.umeng.download.pro.DownloadUtils2;
import com.umeng.download.pro.StreamResponse;
import com.umeng.download.pro.TaskListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The download engine as the app starts it: requests, task control and the shared HTTP helper. */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
    private final MockWebServer server = new MockWebServer();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Context app;
    private File dir;

    @Before
    public void start() throws Exception {
        server.start();
        app = DownloadManager.getAppContext();
        dir = new File(app.getCacheDir(), "downloads");
        TaskZero.clear(app);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private DownloadRequest2 request(String path) {
        return DownloadManager2.newTaskBuilder(app).setUrl(server.url(path).toString()).setSaveDir(dir.getPath())
                .setFileName("file.bin").addListenerA(new LoggingDownloadListener() {
                    public void onReady(DownloadInfo info) { events.add("ready"); }
                    public void onStart(DownloadInfo info) { events.add("start"); }
                    public void onPaused(DownloadInfo info) { events.add("paused"); }
                    public void onCanceled(DownloadInfo info) { events.add("canceled"); }
                    public void onFailure(DownloadInfo info, DownloadException e) { events.add("failure " + e.getErrorCode()); }
                });
    }

    /** Lets the service run the queued tasks and the main looper deliver their statuses. */
    private void settle(String until) throws Exception {
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        for (int i = 0; i < 200 && !events.contains(until); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void downloadRunsUntilTheHiddenFileModeStopsIt() throws Exception {
        server.enqueue(new MockResponse().setHeader("ETag", "\"v1\"").setBody(new Buffer().write(new byte[4096])));
        int id = request("/file.bin").start();
        settle("failure 1048");
        // The task starts and the ad SDK's HTTP client (HttpFetcher) fetches the file, but the output file's open
        // mode is a hidden literal (""), which RandomAccessFile refuses; the engine gives up with 1048.
        assertTrue(events.toString(), events.contains("start"));
        assertEquals("failure 1048", events.get(events.size() - 1));
        assertEquals(-1, DownloadManager2.getInstance(app).getTaskState(id));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void tasksArePausedResumedCanceledAndDeleted() throws Exception {
        DownloadManager2 downloads = DownloadManager2.getInstance(app);
        CountDownLatch gate = new CountDownLatch(1);
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setBody("held"));
        }
        String url = server.url("/held.bin").toString();
        int id = request("/held.bin").setNetworkStatus(() -> {
            try {
                gate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            return false;
        }).start();
        settle("ready");
        assertEquals(id, downloads.getTaskInfo(id).getId());
        assertEquals(id, downloads.getTasksByUrl(url).get(0).getId());
        assertEquals(1, downloads.getTaskState(id));
        assertTrue(downloads.isTaskRunning(id));

        downloads.pauseTask(id);
        gate.countDown();
        settle("paused");
        assertEquals(-2, downloads.getTaskState(id));
        assertFalse(downloads.isTaskRunning(id));

        events.clear();
        downloads.resumeTask(id);
        settle("failure 1048");
        assertTrue(events.toString(), events.contains("start"));

        // a failed task runs again through cancelTask, as the notification and retry code use it
        events.clear();
        downloads.cancelTask(id);
        settle("failure 1048");
        assertTrue(events.toString(), events.contains("start"));

        assertTrue(dir.mkdirs() || dir.isDirectory());
        File file = new File(dir, "file.bin");
        assertTrue(file.createNewFile());
        events.clear();
        downloads.clearTaskData(id);
        settle("canceled");
        assertNull(downloads.getTaskInfo(id));
        assertFalse(file.exists());

        events.clear();
        int again = request("/held.bin").start();
        DownloadCenter.getService().cancel(again);
        settle("canceled");
        assertTrue(events.toString(), events.contains("canceled"));
        // the record goes after the canceled status is delivered
        for (int i = 0; i < 200 && downloads.getTaskInfo(again) != null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertNull(downloads.getTaskInfo(again));
    }

    @Test
    public void aMovedFileThatFailsItsCheckEndsTheTasksWait() throws Exception {
        // As the engine ends a download: the temporary file takes the file's name, then is checked against the md5
        assertTrue(dir.mkdirs() || dir.isDirectory());
        DownloadInfo info = new DownloadInfo.Builder(server.url("/checked.bin").toString()).name("checked.bin")
                .savePath(dir.getPath()).md5("not a digest").build();
        info.setId(70);
        DownloadManager.getDownloadInfoManager().insertInfo(info);
        assertTrue(new File(dir, info.getTempName()).createNewFile());
        DownloadUtils2.renameDownloadedFile(info, new TaskListener() {
            public void start() { events.add("moved"); }
            public void handle(DownloadException e) { events.add("failure " + e.getErrorCode()); }
        });
        assertEquals("[failure 1034]", events.toString());
        // the task's own waiting listeners are told too, and a later move no longer queues behind it
        assertFalse(info.isTaskPending());
    }

    @Test
    public void requestWithRetryFallsBackToTheDefaultClient() throws Exception {
        server.enqueue(new MockResponse().setBody("icon bytes"));
        // As BitmapCache calls it: the host gave no client of its own, so the first attempt fails and the
        // default okhttp client fetches the stream.
        StreamResponse response = DownloadManager.requestWithRetry(true, 0, server.url("/icon.png").toString(), null, 0, false, null);
        assertEquals(200, response.getStatusCode());
        assertEquals("icon bytes", new Buffer().readFrom(response.getStream()).readUtf8());
        response.release();

        String gone = server.url("/gone.png").toString();
        server.shutdown();
        try {
            DownloadManager.requestWithRetry(true, 0, gone, null, 0, false, null);
            fail();
        } catch (IOException expected) {
            // both attempts failed: the last one's error comes out
        }
    }
}
