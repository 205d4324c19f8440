/*
 * Drives an ad's app download end to end against a MockWebServer. Each download test starts a
 * download through AppDownloadHandler or DownloadDrawCore, then calls confirmAndAnswer to accept
 * the confirmation dialog and answer the storage permission request. awaitRequest then polls the
 * server while idling the main looper. setUp queues one answer whose headers are held back for 2
 * s, so a started task is still running while it is inspected. tearDown shuts the server and
 * clears task 0, so the next test starts without a stale task. The tests cover the listener
 * attached to a task, the title toast for download type 1, a listener that survives garbage
 * collection, a denied permission, an installed app being opened, and a deep link.
 */
package com.bytedance.sdk.openadsdk.downloadnew;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.SparseArray;

import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.core.data.DeepLink;
import com.bytedance.sdk.openadsdk.core.data.EventStats;
import com.bytedance.sdk.openadsdk.downloadnew.helper.AdDownloadManager;
import com.bytedance.sdk.openadsdk.downloadnew.helper.AppDownloadHandler;
import com.bytedance.sdk.openadsdk.downloadnew.helper.DownloadDrawCore;
import com.bytedance.sdk.openadsdk.downloadnew.helper.model.RequestBuilders;
import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.ss.android.socialbase.downloader.downloader.DownloadService;
import com.ss.android.socialbase.downloader.downloader.TaskZero;
import com.ss.android.socialbase.downloader.impls.AbstractTaskCache;
import com.umeng.download.pro.DownloadCallback;
import com.umeng.download.pro.DownloadError;
import com.umeng.download.pro.DownloadFacade;
import com.umeng.download.pro.DownloadListener;
import com.umeng.download.pro.DownloadMode;
import com.umeng.download.pro.DownloadRequest2;
import com.umeng.download.pro.InstallNotifyHandler;
import com.umeng.download.pro.NoOpTaskListener;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import com.umeng.umzid.pro.PermissionRequester;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** An ad's app download through the ad's download controller. */
@RunWith(RobolectricTestRunner.class)
public class AdDownloadTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Set in setUp once the server has started, and pointing at the queued answer.
     */
    private String url;

    @Before
    public void setUp() throws Exception {
        // the answer waits, so that a started task is still running while the test looks at it
        server.enqueue(new MockResponse().setBody("apk bytes").setHeadersDelay(2, TimeUnit.SECONDS));
        server.start();
        // Every test that downloads uses this URL, so each request can be matched against
        // "/app.apk".
        url = server.url("/app.apk").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // every task's id is 0: the failure that the closed server brings is heard now, so that the task no longer
        // stands in the task list when the next test's task takes its place
        TaskZero.clear(app);
    }

    /**
     * Only the id is set; every other field of the ad keeps its default.
     */
    private static AdInfo ad(String id) {
        AdInfo ad = new AdInfo();
        ad.setAdId(id);
        return ad;
    }

    /** Confirms the dialog that the ad's settings ask for, and answers the storage permission request that follows. */
    @SuppressWarnings("unchecked")
    private void confirmAndAnswer(boolean grant) throws Exception {
        // Runs posted tasks so the confirmation dialog exists before it is read.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled again so the permission request that the confirmation leads to is posted and
        // recorded.
        ShadowLooper.idleMainLooper();
        // the delegate activity loses its extras to a hidden key, so the test answers as the activity would: the newest
        // request (its key is its time) is this download's
        Field callbacks = PermissionRequester.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        // The field is static, hence get(null). It maps request keys to their waiting callbacks.
        Map<String, ?> waiting = (Map<String, ?>) callbacks.get(null);
        // No waiting request means there is nothing to answer, and the download service is not
        // started either.
        if (waiting.isEmpty()) {
            return;
        }
        // Keys are parsed as longs and the largest is taken. Between "1000" and "1005", for
        // example, "1005" is treated as this download's request.
        String key = Collections.max(waiting.keySet(), Comparator.comparingLong(Long::parseLong));
        if (grant) {
            PermissionRequester.notifyComplete(key);
        } else {
            // The denied branch passes the storage permission's name to notifyResult;
            // deniedDownloadRequestsNothing expects no request to follow.
            PermissionRequester.notifyResult(key, "android.permission.WRITE_EXTERNAL_STORAGE");
        }
        // Creates the download service and delivers one start command with startId 1, so queued
        // tasks can run.
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
    }

    private RecordedRequest awaitRequest() throws InterruptedException {
        RecordedRequest request = null;
        // Up to 60 rounds of 50 ms, about 3 s, idling the main looper each time. takeRequest
        // returns once a request arrives, even though its response is still held back. A null
        // return is what the denial and installed-app tests rely on.
        for (int i = 0; i < 60 && request == null; i++) {
            ShadowLooper.idleMainLooper();
            request = server.takeRequest(50, TimeUnit.MILLISECONDS);
        }
        return request;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void grantedDownloadRequestsTheApp() throws Exception {
        List<String> heard = new ArrayList<>();
        AdInfo ad = ad("12");
        AppDownloadHandler handler = new AppDownloadHandler(app, url, ad, "feed_ad");
        // This start, with id 1 and a listener that records onStart, runs alongside the handler's
        // own download below.
        DownloadFacade.getInstance(app).startDownload(app, 1, new NoOpTaskListener() {
            @Override
            public void onStart(DownloadError model, DownloadCallback settings) {
                heard.add("start " + model.getDownloadUrl());
            }
        }, RequestBuilders.buildModel(url, "feed_ad", ad, null).build());
        handler.download();
        confirmAndAnswer(true);
        RecordedRequest request = awaitRequest();
        assertNotNull(request);
        assertEquals("/app.apk", request.getPath());
        // Exactly one onStart was heard, carrying the served URL.
        assertEquals("[start " + url + "]", heard.toString());
        // the task carries the ad controller's own listener alone, not the notify-and-install one
        List<DownloadListener> listeners = new ArrayList<>();
        Field running = AbstractTaskCache.class.getDeclaredField("runningTasks");
        running.setAccessible(true);
        // Reads the running-task array out of the download database helper by reflection;
        // valueAt(0) is taken as the single running task.
        SparseArray<DownloadRequest2> tasks = (SparseArray<DownloadRequest2>) running.get(DownloadManager.getDownloadDbHelper());
        // Collects the task's listeners across every DownloadMode, so one registered under any
        // mode is counted.
        for (DownloadMode mode : DownloadMode.values()) {
            for (int i = 0; i < tasks.valueAt(0).getListenerCount(mode); i++) {
                listeners.add(tasks.valueAt(0).getListenerAt(mode, i));
            }
        }
        assertEquals(1, listeners.size());
        assertFalse(listeners.get(0) instanceof InstallNotifyHandler);
    }

    @Test
    public void typeOneDownloadTellsTheUserTheAppsTitle() throws Exception {
        EventStats record = new EventStats();
        record.setEventId(url);
        record.setEventName("Example App");
        AdInfo ad = ad("16");
        ad.setMeta(record);
        // Download type 1 is the case in which the app's title is shown to the user.
        ad.setDownloadType(1);
        // DownloadDrawCore takes the title from the ad's app record
        new DownloadDrawCore(app, ad, "feed_ad").download();
        confirmAndAnswer(true);
        assertNotNull(awaitRequest());
        // The latest toast must carry the eventName set on the ad's record.
        assertEquals("Example App", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventListenerOfAnAdOutlivesACollection() {
        List<String> heard = new ArrayList<>();
        // The assertion shows the callback's first argument is the registration key 1000, not the
        // ad's id 17.
        AdDownloadManager.addListener(1000, (adId, info, tag, label, extra) -> heard.add(adId + " " + label));
        // Requests a collection between registration and dispatch; the listener must still be
        // reached afterwards.
        System.gc();
        AdDownloadManager.dispatchEvent("tag", "click", ad("17"), null);
        // Removed so the static registry does not carry this listener into other tests.
        AdDownloadManager.removeListener(1000);
        assertEquals("[1000 click]", heard.toString());
    }

    @Test
    public void deniedDownloadRequestsNothing() throws Exception {
        new AppDownloadHandler(app, url, ad("13"), "feed_ad").download();
        confirmAndAnswer(false);
        // After about 3 s of polling, no request has reached the server.
        assertNull(awaitRequest());
    }

    @Test
    public void installedAppIsOpenedOnceInsteadOfDownloaded() throws Exception {
        String pkg = "com.example.installed";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // A launcher activity is added so that the installed package resolves to something that
        // can be started.
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        EventStats record = new EventStats();
        record.setEventId(url);
        record.setEventName("Installed");
        // The record's eventType carries the package name that DownloadDrawCore checks.
        record.setEventType(pkg);
        AdInfo ad = ad("14");
        ad.setMeta(record);
        // DownloadDrawCore takes the package from the ad's app record
        new DownloadDrawCore(app, ad, "feed_ad").download();
        confirmAndAnswer(true);
        int opened = 0;
        Intent started;
        // Drains every started activity and counts only those aimed at the installed package;
        // exactly one is expected.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && pkg.equals(started.getComponent().getPackageName())) {
                opened++;
            }
        }
        assertEquals(1, opened);
        // Opening the app replaces the download, so the server sees no request.
        assertNull(awaitRequest());
    }

    @Test
    public void deepLinkIsHandedToTheSystem() throws Exception {
        DeepLink link = new DeepLink();
        link.setOpenUrl("example://ad/15");
        AdInfo ad = ad("15");
        ad.setDeepLink(link);
        new AppDownloadHandler(app, url, ad, "feed_ad").download();
        confirmAndAnswer(true);
        // The deep link is started on the application context, so it is read from the
        // application's shadow.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        // the intent's action is a hidden literal; its data is the ad's link
        assertEquals("example://ad/15", started.getDataString());
    }
}
