/*
 * Checks the download model without a running download. A DownloadInfo must survive a Parcel round
 * trip, and a DownloadChunk must survive a ContentValues-to-Cursor round trip. Per-task settings
 * override the global ones, and the thread and retry-delay policies map given inputs to fixed
 * numbers. Simulated traffic samples move the network quality class. The settings source,
 * TrafficMonitor and NetworkManager are process-wide singletons, so the tests that change them
 * restore what they changed, in a finally block or at the end.
 */
package com.umeng.download.pro;

import android.content.ContentValues;
import android.database.MatrixCursor;
import android.os.Parcel;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.ss.android.socialbase.downloader.impls.DefaultRetryPolicy;
import com.ss.android.socialbase.downloader.impls.RetryDelayPolicy;
import com.ss.android.socialbase.downloader.impls.RetryDelayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;

import static org.junit.Assert.assertEquals;

/** The download record, its settings, the thread and retry policies and the bandwidth classes. */
@RunWith(RobolectricTestRunner.class)
public class DownloadModelTest {

    @Test
    public void recordAndChunksRoundTrip() {
        DownloadInfo info = new DownloadInfo.Builder("http://example.test/app.apk").name("app.apk")
                .savePath("/sdcard/dl").mimeType("application/vnd.android.package-archive").build();
        info.setId(7);
        info.setTotalBytes(4096);
        info.setChunkCount(2);
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start; without it the reader would begin after the written
        // data.
        parcel.setDataPosition(0);
        DownloadInfo back = DownloadInfo.CREATOR.createFromParcel(parcel);
        assertEquals(7, back.getId());
        assertEquals("http://example.test/app.apk", back.getUrl());
        assertEquals("app.apk", back.getName());
        assertEquals("/sdcard/dl", back.getSavePath());
        assertEquals("application/vnd.android.package-archive", back.getMimeType());
        assertEquals(4096, back.getTotalBytes());
        assertEquals(2, back.getChunkCount());

        // Chunk 1 covers offsets 2048 to 4095 and has reached 3000.
        DownloadChunk chunk = new DownloadChunk.Builder(7).index(1).start(2048).current(3000).end(4095).size(2048).build();
        ContentValues values = chunk.toContentValues();
        // Builds a one-row cursor whose columns are exactly the keys the chunk wrote, so the
        // cursor constructor finds its own column names.
        MatrixCursor cursor = new MatrixCursor(values.keySet().toArray(new String[0]));
        Object[] row = new Object[values.size()];
        int i = 0;
        // The unchanged keySet is walked a second time in the same order as for the column names,
        // so each value lands under its own column.
        for (String key : values.keySet()) {
            row[i++] = values.get(key);
        }
        cursor.addRow(row);
        cursor.moveToFirst();
        DownloadChunk read = new DownloadChunk(cursor);
        assertEquals(7, read.getDownloadId());
        assertEquals(1, read.getChunkIndex());
        assertEquals(2048, read.getStartOffset());
        assertEquals(3000, read.getCurrentOffset());
        assertEquals(4095, read.getEndOffset());
        // Downloaded bytes are current minus start: 3000 - 2048 = 952.
        assertEquals(952, read.getDownloadedBytes());
        // The expected 1096 equals 4096 - 3000, the bytes from the current offset through the
        // inclusive end offset 4095.
        assertEquals(1096, read.calculateSize(false));

        // The record's own column names are hidden literals: every value lands under the one key "".
        assertEquals(1, info.toContentValues().size());
    }

    @Test
    public void taskSettingsGoOverTheGlobalOnes() throws Exception {
        // the app's download settings are the ad SDK's settings object, which its answer holds under a hidden key ("")
        JSONObject global = new JSONObject().put("buffer_count", 4);
        AppContext2.getAdConfigManager().onData(new JSONObject().put("", global));
        try {
            // Task 41 gets its own source with buffer_count 2; task 42 has none and gets the
            // global 4, as does the default.
            SettingsProvider.setSource(41, new JSONObject().put("buffer_count", 2));
            assertEquals(2, SettingsProvider.get(41).getInt("buffer_count", 0));
            assertEquals(4, SettingsProvider.get(42).getInt("buffer_count", 0));
            assertEquals(4, SettingsProvider.getDefault().getInt("buffer_count", 0));
        } finally {
            // Both singletons outlive the test, so the shared global object loses its key and task
            // 41's source is removed.
            global.remove("buffer_count");
            SettingsProvider.remove(41);
        }
    }

    @Test
    public void threadCountAndRetryDelaysFollowTheirPolicies() throws Exception {
        DefaultRetryPolicy threads = new DefaultRetryPolicy();
        // For a requested count of 4, poor quality gives 1 thread, moderate 3 and excellent the
        // full 4.
        assertEquals(1, threads.intercept(4, NetworkQuality.POOR));
        assertEquals(3, threads.intercept(4, NetworkQuality.MODERATE));
        assertEquals(4, threads.intercept(4, NetworkQuality.EXCELLENT));

        RetryDelayPolicy delays = new RetryDelayPolicy();
        // With the second argument at 0, retry 0 waits 0 ms, retry 1 3 s, retry 3 30 s and retry 9
        // 300 s.
        assertEquals(0, delays.getRetryDelay(0, 0));
        assertEquals(3000, delays.getRetryDelay(1, 0));
        assertEquals(30000, delays.getRetryDelay(3, 0));
        assertEquals(300000, delays.getRetryDelay(9, 0));

        // the ad layer's policies read every field under one hidden key (""), so no size bands or thread changes can
        // be given: one segment for any size, and the app's thread policy (empty settings) keeps the count
        assertEquals(1, SpeedPolicyFactory.createSizePolicy(new JSONObject().put("", 1)).computeProgress(200L << 20));
        assertEquals(4, SpeedPolicyFactory.getThreadPolicy().intercept(4, NetworkQuality.POOR));

        // The list mixes spaces and a non-numeric entry; the expected values fit the three numbers
        // 1000, 2000 and 5000, indexed by first argument minus second: 3-3=0 gives 1000 and 3-1=2
        // gives 5000.
        RetryDelayList ownDelays = new RetryDelayList("1000, 2000,oops,5000");
        assertEquals(1000, ownDelays.getRetryDelay(3, 3));
        assertEquals(5000, ownDelays.getRetryDelay(3, 1));
        assertEquals(5000, ownDelays.getRetryDelay(9, 0));
    }

    @Test
    public void bandwidthSamplesMoveTheQualityClass() {
        // Twenty samples per phase, each one second apart on Robolectric's clock, so every phase
        // spans 20 s of traffic.
        TrafficMonitor monitor = TrafficMonitor.getInstance();
        long received = 0;
        ShadowTrafficStats.setMobileRxBytes(0);
        monitor.sample();
        for (int i = 0; i < 20; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            // 5,000 bytes a second is the low rate that must end in POOR.
            received += 5_000;
            ShadowTrafficStats.setMobileRxBytes((int) received);
            monitor.sample();
        }
        assertEquals(NetworkQuality.POOR, NetworkManager.getInstance().getCurrentType());
        for (int i = 0; i < 20; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            // 1,000,000 bytes a second; after both phases the counter is 100,000 + 20,000,000 =
            // 20,100,000, which still fits the int the shadow takes.
            received += 1_000_000;
            ShadowTrafficStats.setMobileRxBytes((int) received);
            monitor.sample();
        }
        assertEquals(NetworkQuality.EXCELLENT, NetworkManager.getInstance().getCurrentType());
        // Resets the shadow counters so later tests in the same process start from the defaults.
        ShadowTrafficStats.restoreDefaults();
    }
}
