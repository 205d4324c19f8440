package com.bytedance.sdk.openadsdk.core.limit;

import com.bytedance.sdk.openadsdk.core.AppContext2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rate limit: the settings' count of calls within their window goes through, the next is refused for a while. */
@RunWith(RobolectricTestRunner.class)
public class FrequencyLimiterTest {

    @Test
    public void theCallPastTheCountIsLimitedUntilTheWindowEnds() throws Exception {
        // the settings' keys are hidden literals, all "": the count and the window (in seconds) read one value
        AppContext2.getAdConfigManager().onData(new JSONObject().put("", new JSONObject().put("", 3)));
        FrequencyLimiter limiter = FrequencyLimiter.getInstance();
        for (int i = 0; i < 3; i++) {
            assertFalse(limiter.isLimited("slot"));
        }
        assertTrue(limiter.isLimited("slot"));
        assertTrue(limiter.isBlocked());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(limiter.isBlocked());
    }
}
