package com.bytedance.sdk.openadsdk.multipro;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.multipro.cache.CrossProcessPrefs;
import com.bytedance.sdk.openadsdk.multipro.provider.CrossProcessProvider;
import com.bytedance.sdk.openadsdk.multipro.provider.MultiProcessProvider;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Calls across processes through the app's provider: CacheProvider's shared values, and the relays that build their
 * uris from AuthorityConfig's prefix and hidden separators.
 */
@RunWith(RobolectricTestRunner.class)
public class AdProviderTest {

    /** Takes the provider's authority in place of AdProvider and notes each uri that reaches it. */
    private static List<Uri> recordAtTheAuthority() {
        List<Uri> seen = new ArrayList<>();
        ShadowContentResolver.registerProviderInternal(AuthorityConfig.authority, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { seen.add(uri); return null; }
            public String getType(Uri uri) { seen.add(uri); return null; }
            public Uri insert(Uri uri, ContentValues values) { seen.add(uri); return null; }
            public int delete(Uri uri, String s, String[] a) { seen.add(uri); return 0; }
            public int update(Uri uri, ContentValues values, String s, String[] a) { seen.add(uri); return 0; }
        });
        return seen;
    }

    @Test
    public void valuePutThroughTheProviderIsReadAndRemoved() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // CacheProvider splits the path by a hidden separator (""), so each character is a segment: the third
        // names the value's type and the fourth its key
        Uri uri = Uri.parse(AuthorityConfig.uriPrefix + "/tsk");
        ContentValues values = new ContentValues();
        values.put("", "blue");
        resolver.update(uri, values, null, null);
        assertEquals("blue", resolver.getType(uri));

        // the preferences file's name is hidden too ("")
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("", 0);
        assertEquals("blue", prefs.getString("k", null));
        resolver.delete(uri, null, null);
        assertFalse(prefs.contains("k"));
    }

    @Test
    public void commandRelayReachesTheProviderOnlyWithoutACommand() {
        List<Uri> seen = recordAtTheAuthority();
        MultiProcessProvider.notifyReady();
        assertEquals(Collections.singletonList(Uri.parse("content://" + AuthorityConfig.authority)), seen);
        // a command's separators are hidden (""), so it runs on into the uri's authority, which no provider has
        MultiProcessProvider.notifyEvent("shown");
        MultiProcessProvider.notifyState(true);
        assertEquals(1, seen.size());
    }

    @Test
    public void crossProcessPrefsAndTheRateLimitQueryMissTheProvider() {
        List<Uri> seen = recordAtTheAuthority();
        // the key runs on into the authority too: the value is not kept and the default comes back
        CrossProcessPrefs.putString("color", "blue");
        assertEquals("none", CrossProcessPrefs.getString("color", "none"));
        assertFalse(CrossProcessProvider.isKeyEnabled("splash"));
        assertEquals(0, seen.size());
    }

    @Test
    public void trackingPingsGoThroughTheRelayAndAreNotSent() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        try {
            List<Uri> seen = recordAtTheAuthority();
            AppContext2.getTracker().sendUrls("show", Collections.singletonList(server.url("/ping").toString()), false);
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
            assertEquals(0, seen.size());
            assertEquals(0, server.getRequestCount());
        } finally {
            server.shutdown();
        }
    }
}
