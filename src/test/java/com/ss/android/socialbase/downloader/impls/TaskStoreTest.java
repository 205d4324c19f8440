/*
 * Checks the download task store directly, through its cache service's binder, and through the
 * independent download process's client. bindTo makes Robolectric answer bindService for a service
 * class with a forwarding binder, so each client call is marshalled into a Parcel and counted
 * before the real service binder handles it. Records come from record() with a fixed URL, name and
 * save path, and each test keys them by its own ids (55, 56, 60 to 64). The last test sets a
 * static flag by reflection and leaves it set for the rest of the JVM.
 */
package com.ss.android.socialbase.downloader.impls;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.downloader.DownloadInfoStore;
import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.ss.android.socialbase.downloader.downloader.DownloadManager2;
import com.ss.android.socialbase.downloader.downloader.TaskZero;
import com.ss.android.socialbase.downloader.downloader.DownloadService;
import com.ss.android.socialbase.downloader.downloader.IndependentProcessDownloadService;
import com.ss.android.socialbase.downloader.downloader.SqlDownloadCacheService;
import com.umeng.download.pro.CacheServiceClient;
import com.umeng.download.pro.DownloadCacheDao;
import com.umeng.download.pro.DownloadChunk;
import com.umeng.download.pro.DownloadInfo;
import com.umeng.download.pro.LoggingDownloadListener;
import com.umeng.download.pro.DownloadRequest2;

import com.umeng.download.pro.DownloadUtils2;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task store, the store's binder and the independent download process. */
@RunWith(RobolectricTestRunner.class)
public class TaskStoreTest {
    private final Context app = DownloadManager.getAppContext();

    private static DownloadInfo record(int id) {
        DownloadInfo info = new DownloadInfo.Builder("http://example.test/a.apk").name("a.apk").savePath("/sdcard/dl").build();
        info.setId(id);
        return info;
    }

    /**
     * JUnit makes a new instance per test, so the counter starts at zero each time; tests compare
     * it before and after a call.
     */
    private final AtomicInteger transactions = new AtomicInteger();

    /** Hands out a binder that only forwards transactions, so that calls cross it as parcels; counts them. */
    private void bindTo(Class<?> service, IBinder target) {
        // Counts the call and hands the same parcels to target.transact, so the client's proxy and
        // the service's stub both run.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                transactions.incrementAndGet();
                return target.transact(code, data, reply, flags);
            }
        };
        // Robolectric then hands remote to any bindService whose intent names this service class,
        // under the given component.
        shadowOf((Application) app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                new ComponentName(app, service), remote);
    }

    @Test
    public void recordsStayInMemoryButTheDatabaseNeverOpens() {
        DownloadTaskManager store = (DownloadTaskManager) DownloadManager.getDownloadInfoManager();
        DownloadInfo info = record(55);
        store.insertInfo(info);
        // One chunk covering bytes 0 to 99 for the same id 55.
        store.saveSegment(new DownloadChunk.Builder(55).index(0).start(0).end(99).build());
        assertSame(info, store.getInfoById(55));
        assertEquals(1, store.getSegments(55).size());

        // Started again, the manager restores from SQLite; the database's name is a hidden literal, so it never
        // opens and the new manager knows nothing of the record.
        DownloadTaskManager restarted = new DownloadTaskManager();
        assertNull(restarted.getInfoById(55));
        // The new manager's own downloader refuses the insert too, returning false.
        assertFalse(restarted.getDownloader().insertInfo(info));
    }

    @Test
    public void statusQueriesFindTheirRecords() {
        DownloadInfoStore store = DownloadManager.getDownloadInfoManager();
        // Status i goes to id 60 + i, so ids 60 to 64 carry -5, -2, 4, -3 and -1.
        int[] statuses = {-5, -2, 4, -3, -1};
        for (int i = 0; i < statuses.length; i++) {
            DownloadInfo info = new DownloadInfo.Builder("http://example.test/s" + i).name("s" + i).savePath("/sdcard/dl")
                    .mimeType("status/query").build();
            info.setId(60 + i);
            info.setStatus(statuses[i]);
            store.insertInfo(info);
        }
        DownloadManager2 downloads = DownloadManager2.getInstance(app);
        // the unfinished ones: held for Wi-Fi (-5, read as paused), paused and running
        assertEquals("[60, 61, 62]", ids(downloads.getTasksByDir("status/query")));
        // Of the five, only id 63 (status -3) comes back here and only id 64 (status -1) for
        // getTasksByPath.
        assertEquals("[63]", ids(downloads.getTasksByName("status/query")));
        assertEquals("[64]", ids(downloads.getTasksByPath("status/query")));
    }

    /**
     * Sorted so the assertions don't depend on the order the store returns records in.
     */
    private static String ids(List<DownloadInfo> infos) {
        List<Integer> ids = new java.util.ArrayList<>();
        for (DownloadInfo info : infos) {
            ids.add(info.getId());
        }
        java.util.Collections.sort(ids);
        return ids.toString();
    }

    @Test
    public void cacheServiceClientReachesTheStoreThroughItsBinder() {
        Intent intent = new Intent(app, SqlDownloadCacheService.class);
        // The binder the service's own onBind returns must be the store's DAO; bindTo then wraps
        // it.
        IBinder store = Robolectric.buildService(SqlDownloadCacheService.class, intent).create().get().onBind(intent);
        assertTrue(store instanceof DownloadCacheDao);
        bindTo(SqlDownloadCacheService.class, store);
        CacheServiceClient client = new CacheServiceClient();
        // The connection is delivered on the main looper, so idling it lets the client finish
        // binding before use.
        ShadowLooper.idleMainLooper();
        // Across the binder, id 56 reads as paused, has no chunks, is refused on insert and has no
        // record.
        assertTrue(client.isPaused(56));
        List<DownloadChunk> chunks = client.getSegments(56);
        assertTrue(chunks.isEmpty());
        assertFalse(client.insertInfo(record(56)));
        assertNull(client.getInfoById(56));
    }

    @Test
    public void independentProcessRunsAndPausesATask() throws Exception {
        // Both sides run in this JVM, which stays bound to the service: it must take the store's calls as the download
        // process does, or the store hands each one back across the binder (the downloader is ready once the ad SDK
        // gave its HTTP client), here and in the tests after this one.
        Field downloadProcess = DownloadUtils2.class.getDeclaredField("packageProcessCache");
        downloadProcess.setAccessible(true);
        // The field is static, so set(null, ...) writes it once for every later caller in the JVM.
        downloadProcess.set(null, Boolean.TRUE);
        Intent intent = new Intent(app, IndependentProcessDownloadService.class);
        bindTo(IndependentProcessDownloadService.class,
                Robolectric.buildService(IndependentProcessDownloadService.class, intent).create().get().onBind(intent));
        // getServiceClient(true) gives the independent process's client; startService binds it and
        // idling the main looper delivers the connection.
        ProcessDownloaderClient client = (ProcessDownloaderClient) DownloadServiceLocator.getServiceClient(true);
        client.startService();
        ShadowLooper.idleMainLooper();
        assertTrue(client.isServiceConnected());

        // Every task here gets id 0, so the earlier tests' task 0 is cleared before this one is
        // built.
        TaskZero.clear(app);
        List<String> events = new CopyOnWriteArrayList<>();
        CountDownLatch gate = new CountDownLatch(1);
        MockWebServer server = new MockWebServer();
        // NO_RESPONSE keeps the connection open without replying, so the request cannot finish by
        // itself.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        String url = server.url("/remote.bin").toString();
        DownloadRequest2 request = DownloadManager2.newTaskBuilder(app).setUrl(url)
                .setSaveDir(app.getCacheDir().getPath()).setFileName("remote.bin").setExtraFlag(true).setNetworkStatus(() -> {
                    try {
                        gate.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {
                    }
                    return false;
                }).addListenerA(new LoggingDownloadListener() {
                    public void onReady(DownloadInfo info) { events.add("ready"); }
                    public void onPaused(DownloadInfo info) { events.add("paused"); }
                });
        int id = request.start();
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        for (int i = 0; i < 100 && !events.contains("ready"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // DownloadManager2's calls on the task go to the independent process's client, across its binder
        DownloadManager2 downloads = DownloadManager2.getInstance(app);
        // The two queries below must cross the counted binder at least once each.
        int before = transactions.get();
        assertEquals(url, downloads.getTaskInfo(id).getUrl());
        assertTrue(downloads.isTaskRunning(id));
        assertTrue(transactions.get() >= before + 2);

        before = transactions.get();
        // Also crosses the binder, and is sent before the gate opens so the pause is in place when
        // the task's callback returns.
        downloads.pauseTask(id);
        assertTrue(transactions.get() > before);
        gate.countDown();
        for (int i = 0; i < 100 && !events.contains("paused"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(events.toString(), events.contains("paused"));
        assertEquals(-2, downloads.getTaskState(id));
        server.shutdown();
    }
}
