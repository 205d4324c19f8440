package com.bytedance.sdk.openadsdk.downloadnew;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;

import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.downloadnew.helper.AppDownloadHandler;
import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.ss.android.socialbase.downloader.downloader.DownloadService;
import com.ss.android.socialbase.downloader.impls.AbstractTaskCache;
import com.umeng.download.pro.DownloadListener;
import com.umeng.download.pro.DownloadMode;
import com.umeng.download.pro.DownloadRequest2;
import com.umeng.download.pro.InstallNotifyHandler;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import com.umeng.umzid.pro.PermissionRequester;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** An ad's app download through the ad's download controller. */
@RunWith(RobolectricTestRunner.class)
public class AdDownloadTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void adDownloadRequestsTheApp() throws Exception {
        server.enqueue(new MockResponse().setBody("apk bytes"));
        server.start();
        AdInfo ad = new AdInfo();
        ad.setAdId("12");
        String url = server.url("/app.apk").toString();
        AppDownloadHandler handler = new AppDownloadHandler(app, url, ad, "feed_ad");
        handler.download();
        // the ad's settings ask for a confirmation first
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // then the storage permission: its delegate activity loses its extras to a hidden key, so the test answers
        // the request as the activity would
        ShadowLooper.idleMainLooper();
        Field callbacks = PermissionRequester.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        Map<String, ?> waiting = (Map<String, ?>) callbacks.get(null);
        // the request's key is its time: the newest one is this download's
        PermissionRequester.notifyResult(Collections.max(waiting.keySet(), Comparator.comparingLong(Long::parseLong)),
                "granted");
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        RecordedRequest request = null;
        for (int i = 0; i < 100 && request == null; i++) {
            ShadowLooper.idleMainLooper();
            request = server.takeRequest(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull(request);
        assertEquals("/app.apk", request.getPath());
        // the task carries the ad controller's own listener alone, not the notify-and-install one
        List<DownloadListener> listeners = new ArrayList<>();
        Field running = AbstractTaskCache.class.getDeclaredField("runningTasks");
        running.setAccessible(true);
        SparseArray<DownloadRequest2> tasks = (SparseArray<DownloadRequest2>) running.get(DownloadManager.getDownloadDbHelper());
        for (DownloadMode mode : DownloadMode.values()) {
            for (int i = 0; i < tasks.valueAt(0).getListenerCount(mode); i++) {
                listeners.add(tasks.valueAt(0).getListenerAt(mode, i));
            }
        }
        assertEquals(1, listeners.size());
        assertFalse(listeners.get(0) instanceof InstallNotifyHandler);
    }
}
