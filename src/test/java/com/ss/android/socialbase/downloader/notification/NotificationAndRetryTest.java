/*
 * Robolectric tests that drive the downloader's notification, notification-action and retry paths
 * through real objects, then inspect Android shadows. Each test feeds a task, a broadcast or a
 * queue to the code, drains the main looper so posted work runs, and then checks one of three
 * things: the notification item, the started services, or the registered receivers. The task
 * helper builds the DownloadInfo objects, and the tests that use it pick their own ids (7 and 9)
 * to look up what the shared notification manager and scheduler hold.
 */
package com.ss.android.socialbase.downloader.notification;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ss.android.socialbase.appdownloader.InstallHelper;
import com.ss.android.socialbase.downloader.downloader.DownloadActionReceiver;
import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.umeng.download.pro.DownloadException;
import com.umeng.download.pro.DownloadInfo;
import com.umeng.download.pro.InstallNotifyHandler;
import com.umeng.download.pro.RetryScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Download notifications, notification actions and the automatic retry. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAndRetryTest {
    /**
     * Context handed out by the downloader itself; the cache-directory paths below are built from
     * it.
     */
    private final Context app = DownloadManager.getAppContext();

    /**
     * Builds a task with a fixed 1000-byte total, saved in the cache directory; the id is set
     * after build so each test chooses the id it later looks up.
     */
    private DownloadInfo task(int id) {
        DownloadInfo info = new DownloadInfo.Builder("http://example.test/app.apk").name("app.apk")
                .savePath(app.getCacheDir().getPath()).build();
        info.setId(id);
        info.setTotalBytes(1000);
        return info;
    }

    @Test
    public void notificationItemFollowsTheTask() {
        DownloadInfo info = task(7);
        InstallNotifyHandler listener = new InstallNotifyHandler(app, 7, "App", app.getCacheDir().getPath(), "app.apk", null);
        // Ready first, then progress, in the order a running download reports them.
        listener.onReady(info);
        // Status 4 with 500 of 1000 bytes is the state the notification item is expected to mirror
        // below.
        info.setStatus(4);
        info.setDownloadedBytes(500);
        listener.onProgress(info);
        // Listener work may be posted to the main looper; idling runs it before the item is read.
        ShadowLooper.idleMainLooper();
        DownloadNotificationItem item = DownloadNotificationManager.getInstance().getNotification(7);
        assertEquals(4, item.getStatus());
        assertEquals(500, item.getCurrentBytes());
        assertEquals(1000, item.getTotalBytes());
        // The notification's layout and strings are looked up by hidden names (""), so building it fails and
        // nothing reaches the NotificationManager.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        // The sizes in its text: 2048 bytes are 2 of the unit after bytes (the units' names are hidden)
        assertEquals("2", InstallHelper.formatSize(2048));
    }

    @Test
    public void notificationActionsDoNotMatchTheirHiddenNames() {
        ShadowApplication shadow = shadowOf((Application) app);
        // Drains services started earlier in this process, so the final null check sees only what
        // the two broadcasts below start.
        while (shadow.getNextStartedService() != null) {
        }
        // Two receivers with the same simple name in different packages each get a standard system
        // action.
        new DownloadActionReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        new com.ss.android.socialbase.appdownloader.DownloadActionReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED));
        ShadowLooper.idleMainLooper();
        assertNull(shadow.getNextStartedService());
    }

    @Test
    public void taskWaitingForWifiWaitsForTheNetwork() throws Exception {
        DownloadInfo info = task(9);
        // These four settings together form the paused state the scheduler inspects; the last
        // assert checks the status is still -2 afterwards.
        info.setStatus(-2);
        info.setWaitForWifi(true);
        info.setAutoResumed(true);
        info.setFailedException(new DownloadException(1049, "no network"));
        // The queue is handled off the test thread, so the outcome is polled below instead of
        // checked at once.
        new RetryScheduler().updateQueue(Collections.singletonList(info), 0);
        // Not on Wi-Fi (the connectivity service's name is hidden, so the check answers no): the task is parked
        // and a receiver now waits for the network to change.
        boolean waiting = false;
        // Polls up to 80 times at 25 ms, about two seconds, for a receiver whose class name starts
        // with RetryScheduler's, which also matches its nested and anonymous classes.
        for (int i = 0; i < 80 && !waiting; i++) {
            Thread.sleep(25);
            for (ShadowApplication.Wrapper wrapper : shadowOf((Application) app).getRegisteredReceivers()) {
                waiting |= wrapper.getBroadcastReceiver().getClass().getName().startsWith(RetryScheduler.class.getName());
            }
        }
        assertTrue(waiting);
        // Parking the task leaves its status untouched.
        assertEquals(-2, info.getStatus());
    }
}
