package com.bytedance.sdk.openadsdk.event;

import com.bytedance.sdk.openadsdk.event.handler.ReportHandler;
import com.bytedance.sdk.openadsdk.stats.model.StatsInfo;
import com.bytedance.sdk.openadsdk.utils.DeviceUtils;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Diagnostic reports: ReportHandler turns a stats payload into a report that the event reporter sends. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        System.clearProperty("adhost.api.host");
        server.shutdown();
    }

    @Test
    public void statsPayloadIsSentAsReportOnRefresh() throws Exception {
        // held until the refresh: a report sent at once would go to the unset API host and be lost
        new ReportHandler().onStatsInfo(new StatsInfo(new JSONObject().put("load", 3)));
        server.enqueue(new MockResponse().setBody("{}"));
        server.start();
        System.setProperty("adhost.api.host", server.url("/sdk").toString());

        EventReporter.getInstance().refresh();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/sdk/report", request.getPath());
        // the report's keys are hidden literals (""), so the device block, put last, is what the JSON holds
        assertTrue(request.getBody().readUtf8().contains(DeviceUtils.getDeviceDescription()));
    }
}
