package com.umeng.umzid.pro;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void configHolderKeepsAParsedConfigAndKeepsItOverABadOne() throws Exception {
        id holder = new id(app, true);
        ic initial = holder.c();
        holder.a(new JSONObject().put("", new JSONObject()));
        ic parsed = holder.c();
        assertNotSame(initial, parsed);
        assertEquals("{}", SharedTextStore.read(app, 1));

        SharedTextStore.write(app, 1, "not json");
        holder.b();
        assertSame(parsed, holder.c());
        app.getSharedPreferences("", Context.MODE_PRIVATE).edit().putString("", "{broken").commit();
        holder.a();
        assertSame(parsed, holder.c());
    }

    @Test
    public void httpClientBaseStopsAtTheHiddenRequestMethod() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        final AtomicInteger answers = new AtomicInteger();
        md client = new md(app, "agent") {
            @Override
            public boolean a(int responseCode, byte[] responseBody) {
                answers.incrementAndGet();
                return true;
            }
        };
        client.a_4 = server.url("/report").toString();
        client.a(1, 1, "{}".getBytes());
        Thread.sleep(500);
        assertEquals(0, server.getRequestCount());
        assertEquals(0, answers.get());
        server.shutdown();
    }

    @Test
    public void nativeLibraryLoaderFailsWithoutTheLibrary() {
        assertFalse(NativeLibraryLoader.load(app, "umzid_missing"));
    }
}
