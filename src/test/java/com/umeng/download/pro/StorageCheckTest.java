package com.umeng.download.pro;

import android.os.Environment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The storage check: the downloader asks CleanupTask whether a download short of space may go on. */
@RunWith(RobolectricTestRunner.class)
public class StorageCheckTest {

    @Test
    public void cleanupLetsTheDownloadGoOnOnlyWhenTheSpaceSuffices() throws Exception {
        // the task's switch and interval are read under hidden keys (""), so one value serves both: on, 1 ms
        SettingsProvider.setSource(7, new JSONObject().put("", 1));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 200, 200);
        CleanupTask task = new CleanupTask();
        task.setDownloadId(7);

        AtomicBoolean confirmed = new AtomicBoolean();
        assertTrue(task.check(0, 4096, () -> confirmed.set(true)));
        assertTrue(confirmed.get());

        Thread.sleep(5);
        confirmed.set(false);
        assertFalse(task.check(0, 1L << 40, () -> confirmed.set(true)));
        assertFalse(confirmed.get());
    }
}
