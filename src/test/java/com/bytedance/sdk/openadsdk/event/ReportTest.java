package com.bytedance.sdk.openadsdk.event;

import com.bytedance.sdk.openadsdk.adhost.ApiServer;
import com.bytedance.sdk.openadsdk.event.handler.ReportHandler;
import com.bytedance.sdk.openadsdk.stats.model.StatsInfo;
import com.bytedance.sdk.openadsdk.utils.DeviceUtils;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Diagnostic reports: ReportHandler turns a stats payload into a report that the event reporter sends. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    @Rule
    public final ApiServer api = new ApiServer();

    @Test
    public void statsPayloadIsSentAsReportOnRefresh() throws Exception {
        // held until the refresh: a report sent at once would go to the unset API host and be lost
        new ReportHandler().onStatsInfo(new StatsInfo(new JSONObject().put("load", 3)));
        api.start("/sdk", new MockResponse().setBody("{}"));

        EventReporter.getInstance().refresh();
        RecordedRequest request = api.server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/sdk/report", request.getPath());
        // the report's keys are hidden literals (""), so the device block, put last, is what the JSON holds
        assertTrue(request.getBody().readUtf8().contains(DeviceUtils.getDeviceDescription()));
    }
}
