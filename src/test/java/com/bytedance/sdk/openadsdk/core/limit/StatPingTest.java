package com.bytedance.sdk.openadsdk.core.limit;

import android.app.Application;

import com.bytedance.sdk.openadsdk.adhost.ApiServer;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The stat ping to the ad SDK's API server, whose address is the setting adhost.api.host. */
@RunWith(RobolectricTestRunner.class)
public class StatPingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final ApiServer api = new ApiServer();

    @Test
    public void pingPostsItsTime() throws Exception {
        api.start("/stats", new MockResponse().setBody("{}"));
        EventReporter.report(app, "code", 1234567L);
        RecordedRequest request = api.next("/stats", 5000);
        assertEquals("POST", request.getMethod());
        // the payload's keys are hidden literals (""), so the last value put, the time, is what the JSON holds
        assertTrue(request.getBody().readUtf8().contains("1234567"));
    }
}
