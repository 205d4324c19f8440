package com.bytedance.sdk.openadsdk.preload.geckox.statistic;

import com.bytedance.sdk.openadsdk.preload.geckox.GeckoContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StatisticReporter2Test {

    @Test
    public void recordsGoToTheHostReporterAndToTheStatsServer() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"\":0}"));
        server.start();
        final List<JSONObject> events = new ArrayList<>();
        GeckoContext context = new GeckoContext.Builder(RuntimeEnvironment.getApplication())
                .accessKeys(Collections.singletonList("ak")).resRootDir(new File("gecko"))
                .host(server.url("/stats").toString())
                .statisticReporter(new StatisticReporter() {
                    @Override
                    public void reportEvent(String eventName, JSONObject jsonData) {
                        events.add(jsonData);
                    }
                }, true)
                .network(new com.bytedance.sdk.openadsdk.preload.geckox.HostNetwork()).build();
        ModelRegistry registry = ModelRegistry.getInstance(4242L);
        com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.PackageRecord record = registry.getModel("ch");
        record.accessKey = "ak";
        record.channel = "ch";
        record.fullDownloadSuccess = true;
        record.fullVerifySuccess = true;
        record.fullActiveCheckSuccess = true;
        record.fullDownloadStartTime = 10;
        record.fullDownloadEndTime = 30;

        StatisticReporter2.reportRecord(context, registry);

        assertEquals(2, events.size());
        RecordedRequest post = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(post);
        String body = post.getBody().readUtf8();
        assertTrue(body, body.contains("\"stats_type\":0") && body.contains("\"stats_type\":2")
                && body.contains("\"download_duration\":20"));
        server.shutdown();
    }
}
