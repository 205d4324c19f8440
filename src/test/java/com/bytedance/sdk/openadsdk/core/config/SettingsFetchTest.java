package com.bytedance.sdk.openadsdk.core.config;

import android.provider.Settings;

import com.bytedance.sdk.openadsdk.adhost.ApiServer;
import com.bytedance.sdk.openadsdk.core.AppContext2;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The settings fetch: it posts its request, AdConfigManager keeps the answer, and it asks once per interval. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFetchTest {
    @Rule
    public final ApiServer api = new ApiServer();

    @Test
    public void answerIsKeptAndTheNextFetchWaitsForTheInterval() throws Exception {
        // the settings' own keys are hidden literals (""); the download settings object stands under ""
        api.start("/settings", new MockResponse().setBody("{\"web_cache_limit\": 7, \"\": {\"download_cache\": 0}}"));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "device-1");

        SettingsFetcher fetcher = SettingsFetcher.getInstance(AppContext2.getAdConfigManager());
        fetcher.requestSettings();
        RecordedRequest request = api.next("/settings", 5000);
        assertNotNull(request);
        assertEquals("POST", request.getMethod());
        AdConfigManager settings = AppContext2.getAdConfigManager();
        for (int i = 0; i < 100 && settings.getWebCacheLimit() != 7; i++) {
            Thread.sleep(20);
        }
        assertEquals(7, settings.getWebCacheLimit());
        assertFalse(settings.isDownloadCacheEnabled());
        assertTrue(SettingsFetcher.isSettingsReady());
        // an unsigned answer leaves the SDK on
        assertTrue(SdkStatus.isEnabled());

        fetcher.requestSettings();
        assertNull(api.next("/settings", 300));

        // the link rules stand under "" as well; an answer received again replaces them
        JSONObject rules = new JSONObject("{\"\": [{}]}");
        settings.onData(rules);
        settings.onData(rules);
        assertEquals(1, settings.getLinkRules().size());

        // a restart reads the stored settings back; the others share one hidden key, so reading them stops with an
        // exception, which the fetcher ignores
        settings.onData(new JSONObject("{\"web_cache_limit\": 7}"));
        AdConfigManager restarted = new AdConfigManager();
        try {
            restarted.onComplete();
        } catch (ClassCastException ignored) {
        }
        assertEquals(7, restarted.getWebCacheLimit());
    }
}
