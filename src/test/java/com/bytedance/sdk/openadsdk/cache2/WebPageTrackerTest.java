package com.bytedance.sdk.openadsdk.cache2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.bytedance.sdk.openadsdk.adhost.ApiServer;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The landing page tracker: the page's resources that its script hands back are sent when the page is released, on
 * Wi-Fi only while the settings' startup flag is on.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTrackerTest {
    @Rule
    public final ApiServer api = new ApiServer();

    @Test
    public void resourcesThatThePageHandsBackAreSentOnReleaseOnWifi() throws Exception {
        api.start("/sdk", new MockResponse().setBody("{}"));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        AdInfo ad = new AdInfo();
        ad.setAdId("ad-7");
        WebPageTracker tracker = new WebPageTracker(RuntimeEnvironment.getApplication(), ad, webView);
        // the page's script calls the tracker's interface object, registered under a hidden name
        Object bridge = shadowOf(webView).getJavascriptInterface("");
        Method readHtml = bridge.getClass().getMethod("readHtml", String.class, String.class);
        readHtml.setAccessible(true);
        readHtml.invoke(bridge, "https://landing.test/app.js", "var a = 1;");

        // with the settings' startup flag on (its default), resources go out on Wi-Fi only
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        tracker.release();
        assertNull(api.next("/sdk/web_resources", 300));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        tracker.release();

        RecordedRequest request = api.next("/sdk/web_resources", 5000);
        assertNotNull(request);
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("ad-7", body.getString("ad_id"));
        assertEquals(1, body.getJSONArray("resources").length());
    }
}
