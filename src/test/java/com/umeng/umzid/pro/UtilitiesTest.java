/*
 * Exercises three helpers under Robolectric with the application context: the config holder's
 * update and reload paths, an HttpClientBase subclass aimed at a local MockWebServer, and the
 * native library loader given a name with no library. The config test compares objects by identity
 * to show that unparsable stored text leaves the last parsed config in place. The HTTP test counts
 * both server requests and onResponse calls.
 */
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
        UmzidConfigHolder holder = new UmzidConfigHolder(app, true);
        UmzidConfig initial = holder.getConfig();
        // The update replaces the held config object and stores the nested object's text, here
        // "{}", in SharedTextStore slot 1.
        holder.update(new JSONObject().put("", new JSONObject()));
        UmzidConfig parsed = holder.getConfig();
        assertNotSame(initial, parsed);
        assertEquals("{}", SharedTextStore.read(app, 1));

        // Unparsable text in slot 1 and later in preferences must not replace the held config,
        // which assertSame checks against parsed.
        SharedTextStore.write(app, 1, "not json");
        holder.loadFromSharedText();
        assertSame(parsed, holder.getConfig());
        app.getSharedPreferences("", Context.MODE_PRIVATE).edit().putString("", "{broken").commit();
        holder.loadFromPreferences();
        assertSame(parsed, holder.getConfig());
    }

    @Test
    public void httpClientBaseStopsAtTheHiddenRequestMethod() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        final AtomicInteger answers = new AtomicInteger();
        HttpClientBase client = new HttpClientBase(app, "agent") {
            @Override
            public boolean onResponse(int responseCode, byte[] responseBody) {
                answers.incrementAndGet();
                return true;
            }
        };
        client.url = server.url("/report").toString();
        client.send(1, 1, "{}".getBytes());
        // A fixed wait gives any background send time to run before the counts are read; both
        // counts must still be zero.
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
