package com.ss.android.downloadlib.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ss.android.downloadlib.guide.install.InstallGuideActivity;
import com.ss.android.downloadlib.guide.install.InstallGuideHandler;
import com.umeng.download.pro.AdConfig;
import com.umeng.download.pro.AdPermissionCallback;
import com.umeng.download.pro.DownloadInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The delegate activity and the install guide, started as the download layer starts them. */
@RunWith(RobolectricTestRunner.class)
public class DelegateActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // the layer's hub is process-wide and keeps the first test's application
        AdConfig.setContext(app);
    }

    @Test
    public void permissionRequestReachesTheActivityAndItsAnswerTheCallback() {
        TTDelegateActivity.launchPermissionRequest("key", new String[]{Manifest.permission.CAMERA});
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(TTDelegateActivity.class.getName(), sent.getComponent().getClassName());

        // the action and its arguments share one hidden extra key (""), so the activity finishes without asking;
        // the answer path runs as the activity asks: through the layer's permission checker
        ActivityController<TTDelegateActivity> controller = Robolectric.buildActivity(TTDelegateActivity.class, sent).setup();
        TTDelegateActivity activity = controller.get();
        assertTrue(activity.isFinishing());
        AtomicBoolean granted = new AtomicBoolean();
        AdConfig.getPermissionChecker().requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                new AdPermissionCallback() {
                    @Override
                    public void onGranted() {
                        granted.set(true);
                    }

                    @Override
                    public void onDenied(String permission) {
                    }
                });
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(granted.get());
    }

    @Test
    public void installGuideStartsItsActivityAndFallsBackToTheInstall() {
        DownloadInfo info = new DownloadInfo();
        info.setId(6);
        AtomicBoolean installed = new AtomicBoolean();
        new InstallGuideHandler().showGuide(info, () -> installed.set(true));
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(InstallGuideActivity.class.getName(), sent.getComponent().getClassName());

        // the guide's action code and the download id share one hidden extra key, so only id 6 reads as the
        // guide's action; the task is not in the downloader, so the guide falls back to the install at once
        Robolectric.buildActivity(InstallGuideActivity.class, sent).setup();
        assertTrue(installed.get());
    }
}
