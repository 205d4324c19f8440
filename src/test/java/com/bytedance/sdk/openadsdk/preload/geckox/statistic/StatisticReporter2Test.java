/*
 * Drives the statistics listeners that StatisticRegistrar registers for the package update stages,
 * using a hand-made chain and task. The chain hands every listener the same download pair, so each
 * stage sees package 7 and its download URL. The listener calls are made in the order the chain
 * would make them. The test then counts the events that reached the reporter and reads the one
 * stats POST that the context sent to the mock server.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.statistic;

import android.net.Uri;
import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.Chain;
import com.bytedance.sdk.openadsdk.preload.geckox.ComponentRegistry;
import com.bytedance.sdk.openadsdk.preload.geckox.GeckoContext;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.update.UpdateStep;
import com.bytedance.sdk.openadsdk.preload.geckox.update.apply.FullPackageInstaller;
import com.bytedance.sdk.openadsdk.preload.geckox.update.apply.PackageFileWriter;
import com.bytedance.sdk.openadsdk.preload.geckox.update.apply.PackageVersionRenamer;
import com.bytedance.sdk.openadsdk.preload.geckox.update.step.FullPackageUnzip;
import com.google.gson.Gson;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StatisticReporter2Test {

    @Test
    public void finishedPackageIsReportedAsItsListenersHeardIt() throws Exception {
        MockWebServer server = new MockWebServer();
        // Only one reply is queued, so a single stats request is expected.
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
        // The registry starts empty. registerFactories fills it with the listeners that
        // getListener returns below, looked up by stage class.
        ComponentRegistry listeners = new ComponentRegistry();
        StatisticRegistrar.registerFactories(listeners, context);
        UpdatePackage update = new Gson().fromJson("{\"channel\":\"ch\",\"version\":2,\"full_package\":{\"id\":7}}",
                UpdatePackage.class);
        // The access key is set separately, because the JSON gives only the channel, the version
        // and the full package id.
        update.setAccessKey("ak");
        // The URI is the package's download location, and the body assertion looks for it in the
        // stats.
        final Pair<Uri, UpdatePackage> download = Pair.create(Uri.parse(server.url("/ch.zip").toString()), update);
        // Only getStepInput matters here: it returns the download pair for any stage class.
        // proceed and getOutput return null.
        Chain<Object> chain = new Chain<Object>() {
            public Object proceed(Object input) { return null; }
            @SuppressWarnings("unchecked")
            public <I> I getStepInput(Class<? extends BaseTask> clazz) { return (I) download; }
            public <O> O getOutput(Class<? extends BaseTask> clazz) { return null; }
        };
        // The task does nothing. Listeners receive it only as the stage being reported.
        BaseTask<Object, Object> task = new BaseTask<Object, Object>() {
            public Object intercept(Chain<Object> next, Object input) { return null; }
        };

        // the full package's stages as the chain runs them: download, verify, rename into its version directory, and
        // the unpack, whose success the chain hears after the stages behind it
        listeners.getListener(PackageFileWriter.class).notifySuccess(chain, task);
        listeners.getListener(PackageFileWriter.class).notifyFinish(chain, task);
        listeners.getListener(FullPackageInstaller.class).notifyStart(chain, task);
        listeners.getListener(PackageVersionRenamer.class).notifySuccess(chain, task);
        listeners.getListener(FullPackageUnzip.class).notifySuccess(chain, task);
        listeners.getListener(UpdateStep.class).notifyStart(chain, task);

        // a finished download (stats type 0) and a passed active check (2)
        assertEquals(2, events.size());
        // takeRequest returns null if nothing arrives within five seconds. assertNotNull turns
        // that into a failure instead of a hang.
        RecordedRequest post = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(post);
        String body = post.getBody().readUtf8();
        // Types 0 and 2 match the two reported events. The id 7 and the URL come from the download
        // pair that the chain handed out.
        assertTrue(body, body.contains("\"stats_type\":0") && body.contains("\"stats_type\":2")
                && body.contains("\"id\":7") && body.contains(server.url("/ch.zip").toString()));
        // The stages heard add no stats entries of type 1 or 3.
        assertFalse(body, body.contains("\"stats_type\":1") || body.contains("\"stats_type\":3"));
        // apply_duration must be present and must not start with a minus sign, so a negative
        // duration fails the test.
        assertTrue(body, body.contains("\"apply_duration\":") && !body.contains("\"apply_duration\":-"));
        server.shutdown();
    }
}
