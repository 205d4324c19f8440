/*
 * Builds a JsBridge around a Robolectric WebView and checks calls end to end. A JSON call string
 * goes to invokeMethod, the registered handler answers, and the answer appears as the last
 * JavaScript the shadow WebView evaluated. One test sends an ad request to the API server and runs
 * the main looper until the answer arrives. Another adds rule settings and checks that the page's
 * URL decides whether the answer is delivered.
 */
package com.bytedance.sdk.openadsdk.webrule;

import android.webkit.WebView;

import com.bytedance.sdk.openadsdk.adhost.ApiServer;
import com.bytedance.sdk.openadsdk.core.AdManager;
import com.bytedance.sdk.openadsdk.jsbridge.handler.AdListHandler;
import com.bytedance.sdk.openadsdk.jsbridge.handler.JsonParseHandler;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The JS bridge: a page's call reaches a registered handler, and the URL rules grant or refuse it. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    // JsonParseHandler's method name and its parameter's key are hidden literals ("")
    private static final String CALL = "{\"method\":\"\",\"params\":{\"\":\"{\\\"a\\\":1}\"}}";

    /**
     * Each test starts this server with a path prefix and a reply. next waits for a request on a
     * given path.
     */
    @Rule
    public final ApiServer api = new ApiServer();

    /**
     * Sets only the WebView that answers are evaluated in and the bridge's JS object name. The
     * rule fields stay unset unless a test sets them.
     */
    private static BridgeContext context(WebView webView) {
        BridgeContext context = new BridgeContext();
        context.webView = webView;
        context.jsObjectName = "adBridge";
        return context;
    }

    @Test
    public void callReachesTheHandlerAndTheAnswerGoesToThePage() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        JsBridge bridge = JsBridge.create(context(webView));
        JsonParseHandler.register(bridge.getRegistry());
        bridge.invokeMethod(CALL);
        // The parameter's value is a JSON string, yet the answer contains it as plain JSON,
        // {"a":1}, without escapes.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("{\"a\":1}"));
    }

    @Test
    public void adListCallLoadsTheAdsAndAnswersWithThem() throws Exception {
        api.start("/api", new MockResponse().setBody("{\"ads\":[{\"title\":\"ad five\"}]}"));
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        JsBridge bridge = JsBridge.create(context(webView));
        // AdListHandler loads ads through the given AdManager. Its method name is also empty in
        // the call below.
        AdListHandler.register(bridge.getRegistry(), new AdManager());
        bridge.invokeMethod("{\"method\":\"\",\"params\":{\"count\":1}}");
        // Waits up to 5000 ms for the request on /api/ads. The loop then polls up to 250 times, 20
        // ms apart (about five seconds), running the main looper so an answer posted there reaches
        // the WebView.
        assertNotNull(api.next("/api/ads", 5000));
        for (int i = 0; i < 250 && !String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("ad five"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("ad five"));
    }

    @Test
    public void urlRulesGrantTrustedHostsAndRefuseOthers() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        BridgeContext context = context(webView);
        // A rule namespace, trusted hosts and a rule config are set only in this test, and with
        // them the page's host decides whether the call is answered.
        context.ruleNamespace = "ads";
        context.trustedHosts = Collections.singleton("trusted.test");
        context.ruleConfig = new RuleConfig() {
            @Override
            public int getCacheSize() {
                return 8;
            }

            @Override
            public Storage getStorage() {
                // The storage keeps nothing: load never calls back and save discards the JSON.
                return new Storage() {
                    @Override
                    public void load(String key, LoadCallback callback) {
                    }

                    @Override
                    public void save(String key, String json) {
                    }
                };
            }

            @Override
            public Executor getExecutor() {
                // Runnable::run runs rule work on the calling thread, so the outcome can be
                // checked as soon as invokeMethod returns.
                return Runnable::run;
            }
        };
        JsBridge bridge = JsBridge.create(context);
        JsonParseHandler.register(bridge.getRegistry());

        // other.test is not among the trusted hosts, so no answer with {"a":1} is evaluated.
        // String.valueOf also covers the case where nothing was evaluated at all.
        webView.loadUrl("https://other.test/page");
        bridge.invokeMethod(CALL);
        assertFalse(String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("{\"a\":1}"));

        // The same call is answered once the trusted host's page is loaded.
        webView.loadUrl("https://trusted.test/page");
        bridge.invokeMethod(CALL);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("{\"a\":1}"));
    }
}
