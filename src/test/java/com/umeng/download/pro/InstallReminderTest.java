/*
 * Enables the install prompt through AdConfig settings, writes a small file into the cache, and
 * stores it as a download record in the downloader's info manager. It then asks
 * InstallPromptScheduler to prompt for a package that is not installed. The main looper is
 * advanced so any delayed message has run, and started activities are polled until one points at
 * the file. AdConfig settings are process-wide, so they are cleared after each test.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.content.Intent;

import com.ss.android.socialbase.downloader.downloader.DownloadManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The install reminder: a finished APK whose app is not installed is handed to the installer again. */
@RunWith(RobolectricTestRunner.class)
public class InstallReminderTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AdConfig.setSettings(null);
    }

    @Test
    public void finishedApkOfAnUninstalledAppIsPromptedForInstall() throws Exception {
        AdConfig.setContext(app);
        // The supplier builds the settings on each call; JSONObject.put throws the checked
        // JSONException, so it is wrapped in an unchecked exception.
        AdConfig.setSettings(() -> {
            try {
                return new JSONObject().put("install_prompt", new JSONObject().put("enable", 1));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        File dir = new File(app.getCacheDir(), "reminder");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        File apk = new File(dir, "ad.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[]{'P', 'K', 3, 4});
        }
        DownloadInfo info = new DownloadInfo.Builder("http://ads.test/ad.apk").name("ad.apk")
                .savePath(dir.getPath()).mimeType("").build();
        info.setId(0);
        info.setStatus(-3);
        // The record is stored before scheduling, so it exists when the prompt is handled.
        DownloadManager.getDownloadInfoManager().insertInfo(info);

        // The package name matches no installed app, which is the case the reminder acts on.
        InstallPromptScheduler.getInstance().scheduleInstallPrompt(info, 0, 0, "com.ad.notinstalled", "Ad", "",
                "application/vnd.android.package-archive");
        // Runs every main-looper message due within the next 61 seconds.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);

        Intent install = null;
        // Polls up to 400 × 25 ms, about ten seconds, since the prompt may start from another
        // thread; each round drains all started activities and keeps the first whose data path is
        // the file's.
        for (int i = 0; i < 400 && install == null; i++) {
            Intent next;
            while (install == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getData() != null && apk.getPath().equals(next.getData().getPath())) {
                    install = next;
                }
            }
            Thread.sleep(25);
        }
        assertEquals(apk.getPath(), install.getData().getPath());
    }
}
