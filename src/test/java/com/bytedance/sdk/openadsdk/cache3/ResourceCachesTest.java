package com.bytedance.sdk.openadsdk.cache3;

import com.bytedance.sdk.openadsdk.core.data.ResourceBundle;
import com.bytedance.sdk.openadsdk.core.widget.webview.cache.ResourceCache;
import com.bytedance.sdk.openadsdk.core.widget.webview.cache.ResponseSource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The ad SDK's resource caches: cache3's images and the web offline bundle. */
@RunWith(RobolectricTestRunner.class)
public class ResourceCachesTest {

    @Test
    public void imageIsKeptInMemoryOnly() {
        com.bytedance.sdk.openadsdk.cache3.ResourceCache cache = com.bytedance.sdk.openadsdk.cache3.ResourceCache.getInstance();
        byte[] image = {1, 2, 3};
        cache.put("img-1", image);
        assertArrayEquals(image, cache.getExternalEntry("img-1").data);
        // the cache folder's name is hidden (""), so no folder is made and no file is written
        assertEquals("", com.bytedance.sdk.openadsdk.cache3.ResourceCache.getInternalDir());
        assertNull(cache.getCachedFile("img-1", false));
    }

    @Test
    public void webOfflineBundleServesNoFile() throws Exception {
        // the bundle's keys are hidden (""), so each field reads the one value: an item's URL is also its checksum,
        // which no cached file can match
        JSONObject item = new JSONObject().put("", "7");
        ResourceBundle bundle = ResourceBundle.fromJson(new JSONObject().put("", new JSONArray().put(item)));
        assertEquals("7", bundle.getItems().get(0).getKey());
        assertEquals("7", bundle.getItems().get(0).getValue());
        assertNull(ResourceCache.loadCachedResponse("7", ResponseSource.MimeProvider.JS));
    }
}
