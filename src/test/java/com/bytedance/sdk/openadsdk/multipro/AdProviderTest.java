package com.bytedance.sdk.openadsdk.multipro;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Shared preferences across processes: the app's provider hands calls to CacheProvider. */
@RunWith(RobolectricTestRunner.class)
public class AdProviderTest {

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
}
