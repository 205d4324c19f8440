package com.bytedance.sdk.openadsdk.cache4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The page cache keeps a response's metadata by key and type. */
@RunWith(RobolectricTestRunner.class)
public class PageCacheTest {

    @Test
    public void entryIsKeptByKeyAndTypeUntilRemoved() {
        PageCache cache = PageCache.getInstance(RuntimeEnvironment.getApplication());
        CacheEntry entry = new CacheEntry("https://ads.test/page", "{\"etag\":\"v1\"}", 60, 1, "");
        cache.put(entry);
        assertSame(entry, cache.get("https://ads.test/page", 1));
        assertNull(cache.get("https://ads.test/page", 0));
        cache.removeAll(List.of("https://ads.test/page"), 1);
        // the table behind the memory map has a hidden name (""), so nothing comes back from the database either
        assertNull(cache.get("https://ads.test/page", 1));
    }
}
