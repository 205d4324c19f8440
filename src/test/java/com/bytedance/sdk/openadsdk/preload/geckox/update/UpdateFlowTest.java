/*
 * Runs parts of the update flow against a MockWebServer acting as the update server, with files
 * under a gecko root in the app's files directory. setUp builds one GeckoContext whose host is the
 * server's check URL and whose network is HostNetwork. checkChain joins PatchStep, UpdateChecker
 * and VerifyStep into one chain. Every UpdateCallback event is noted in heard, so each test can
 * assert what the flow reported and which files and requests it left behind.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.update;

import android.net.Uri;
import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.Chain;
import com.bytedance.sdk.openadsdk.preload.chain.RouteChain;
import com.bytedance.sdk.openadsdk.preload.chain.StageNode;
import com.bytedance.sdk.openadsdk.preload.chain.TaskExecutor;
import com.bytedance.sdk.openadsdk.preload.chain.listener.StageCallback;
import com.bytedance.sdk.openadsdk.preload.geckox.ComponentRegistry;
import com.bytedance.sdk.openadsdk.preload.geckox.GeckoContext;
import com.bytedance.sdk.openadsdk.preload.geckox.HostNetwork;
import com.bytedance.sdk.openadsdk.preload.geckox.callback.UpdateCallback;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.pipeline.UpdatePipelineBuilder;
import com.bytedance.sdk.openadsdk.preload.geckox.update.step.PatchDownload;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The update flow against a MockWebServer as the update server. The hidden route names, lock file names and
 * download file names stop it; each test shows where.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {

    /**
     * setUp starts this server and tearDown shuts it down, so each test queues its own replies.
     */
    private final MockWebServer server = new MockWebServer();
    private final List<String> heard = new ArrayList<>();
    private File root;
    private GeckoContext context;

    /**
     * Each callback adds one short entry, with the channel or version where one is given, so an
     * assertion on heard checks which events fired and in what order.
     */
    private final UpdateCallback callback = new UpdateCallback() {
        public void onCheckSuccess(Map<String, Map<String, Object>> l, Map<String, List<UpdatePackage>> p) { heard.add("checkSuccess"); }
        public void onCheckFail(Map<String, Map<String, Object>> l, Throwable e) { heard.add("checkFail"); }
        public void onLockFailed(String channel) { heard.add("lockFailed " + channel); }
        public void onUpdateFailed(String channel, Exception e) { heard.add("updateFailed " + channel); }
        public void onChannelFail(String channel, Throwable e) { heard.add("channelFail " + channel); }
        public void onDownloadStart(UpdatePackage p) { heard.add("downloadStart"); }
        public void onDownloadSuccess(Pair<Uri, UpdatePackage> d) { heard.add("downloadSuccess"); }
        public void onDownloadFail(UpdatePackage p, Throwable e) { heard.add("downloadFail"); }
        public void onUpdateSuccess(Pair<Uri, UpdatePackage> d) { heard.add("updateSuccess"); }
        public void onUpdateFail(UpdatePackage p, Throwable e) { heard.add("updateFail"); }
        public void onReport(String channel, Long version) { heard.add("report " + channel + " " + version); }
    };

    @Before
    public void setUp() throws Exception {
        server.start();
        // Installed versions are laid out below this root as ak/channel/version.
        root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gecko");
        context = new GeckoContext.Builder(RuntimeEnvironment.getApplication())
                .accessKeys(Collections.singletonList("ak")).resRootDir(root)
                .host(server.url("/check").toString()).appId("1").appVersion("1.0").network(new HostNetwork()).build();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Wraps a stage class and its arguments into one chain node.
     */
    private static StageNode node(Class<? extends BaseTask> stage, Object... args) {
        return StageNode.Builder.newBuilder().stage(stage).args(args).build();
    }

    private Chain<Object> checkChain() {
        // PatchStep gets the root and the access keys, UpdateChecker gets the context, the
        // callback and the group name, and VerifyStep gets a flag. UpdateChecker's two null
        // arguments stay null in every test.
        return TaskExecutor.createChain(Arrays.asList(node(PatchStep.class, root, context.getAccessKeys()),
                node(UpdateChecker.class, context, null, null, callback, "group"), node(VerifyStep.class, true)), null);
    }

    /**
     * assertTrue on mkdirs fails if the directory already exists, so each version is created
     * exactly once per test.
     */
    private void installed(String channel, long... versions) {
        for (long version : versions) {
            assertTrue(new File(root, "ak/" + channel + "/" + version).mkdirs());
        }
    }

    @Test
    public void fullUpdateChecksTheServerAndStopsAtTheChannelLock() throws Exception {
        try {
            // Building the full pipeline throws IllegalArgumentException, which the fail message
            // puts down to route names that are all the same. The rest of the tests build chains
            // by hand instead.
            UpdatePipelineBuilder.buildUpdatePipeline(callback, root, context, new ComponentRegistry(), null, null, "group");
            fail("the hidden route names are all the same");
        } catch (IllegalArgumentException expected) {
        }
        // The reply offers one package, channel ch at version 2, whose full package URL points
        // back at this server.
        server.enqueue(new MockResponse().setBody("{\"status\":0,\"data\":{\"packages\":{\"ak\":[{\"channel\":\"ch\",\"version\":2,"
                + "\"full_package\":{\"id\":7,\"md5\":\"00\",\"length\":3,\"url_list\":[\"" + server.url("/ch.zip") + "\"]}}]}}}"));

        // After the lock fails, the chain ends with null output.
        assertNull(checkChain().proceed(null));

        RecordedRequest check = server.takeRequest();
        assertEquals("POST", check.getMethod());
        // Nothing is installed yet, so the check reports an empty local map for ak.
        assertTrue(check.getBody().readUtf8().contains("\"local\":{\"ak\":{}}"));
        // The lock on ch fails before anything else happens: no download or update event follows,
        // and the only request is the check itself.
        assertEquals(Collections.singletonList("lockFailed ch"), heard);
        assertEquals(1, server.getRequestCount());
        assertFalse(new File(root, "ak/ch/2").exists());
    }

    @Test
    public void patchRouteStopsAtTheHiddenDownloadFileName() throws Exception {
        // Version 1 is installed and set as the local version, so the package carries a patch from
        // 1 to 2.
        installed("ch", 1);
        UpdatePackage update = new Gson().fromJson("{\"channel\":\"ch\",\"version\":2,"
                + "\"full_package\":{\"id\":7,\"md5\":\"00\",\"url_list\":[\"" + server.url("/ch.zip") + "\"]},"
                + "\"patch\":{\"id\":8,\"md5\":\"00\",\"length\":3,\"url_list\":[\"" + server.url("/ch.patch") + "\"]}}", UpdatePackage.class);
        update.setAccessKey("ak");
        update.setLocalVersion(1);
        final List<Object> patchInput = new ArrayList<>();
        RouteChain.RouteRegistry routes = new RouteChain.RouteRegistry();
        // Registers only the patch route. It runs UpdateStep, whose listener keeps the input it
        // starts with, and then PatchDownload.
        routes.addRoute(ResultKey.PATCH).addSteps(Arrays.asList(
                StageNode.Builder.newBuilder().stage(UpdateStep.class).listener(new StageCallback() {
                    @Override
                    public <T> void onStart(Chain<T> chain, BaseTask task) {
                        patchInput.add(chain.getStepInput(UpdateStep.class));
                    }
                }).build(),
                node(PatchDownload.class, context, root)));
        try {
            TaskExecutor.createChain(Collections.singletonList(routes.build(ResultKey.class)), null).proceed(update);
            fail("the download file is the version directory itself");
        } catch (java.io.FileNotFoundException expected) {
        }
        // UpdateStep started with a download pair whose URI is the patch URL, not the full
        // package's URL.
        Pair<Uri, UpdatePackage> download = (Pair<Uri, UpdatePackage>) patchInput.get(0);
        assertEquals(server.url("/ch.patch").toString(), download.first.toString());
        assertTrue(new File(root, "ak/ch/1").isDirectory());
        // Version 2's directory exists but is empty, and the server saw no request, so the
        // download stopped before any fetch.
        assertEquals(0, new File(root, "ak/ch/2").list().length);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void cleanPolicyFromTheServerCannotTakeTheHiddenLock() throws Exception {
        // Versions 1, 2 and 3 are installed. The server's strategy for ak has type 1 and limit 1
        // for channel ch.
        installed("ch", 1, 2, 3);
        server.enqueue(new MockResponse().setBody("{\"status\":0,\"data\":{\"packages\":{},"
                + "\"universal_strategies\":{\"ak\":{\"type\":1,\"limit\":1,\"channels\":[\"ch\"]}}}}"));

        checkChain().proceed(null);

        // The check reports the newest installed version, 3, as ch's local version.
        assertTrue(server.takeRequest().getBody().readUtf8().contains("\"ch\":{\"local_version\":3}"));
        // All three versions are still there, so the strategy removed none of them.
        for (int version = 1; version <= 3; version++) {
            assertTrue(new File(root, "ak/ch/" + version).isDirectory());
        }
    }

    @Test
    public void serverErrorEndsTheCheck() throws Exception {
        // A 500 reply ends the check with UpdateChecker.RequestException. No callback fires, not
        // even onCheckFail.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
        try {
            checkChain().proceed(null);
            fail();
        } catch (UpdateChecker.RequestException expected) {
        }
        assertTrue(heard.isEmpty());
    }
}
