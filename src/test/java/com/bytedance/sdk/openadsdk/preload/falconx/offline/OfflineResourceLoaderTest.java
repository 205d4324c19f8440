/*
 * Lays out two versions of one channel under an offline root and checks how OfflineResourceLoader
 * serves them. A URL outside the channel is not cached. A read in the channel picks the newest
 * version and fails at that version's lock. After initialize, the loader refuses reads.
 */
package com.bytedance.sdk.openadsdk.preload.falconx.offline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class OfflineResourceLoaderTest {

    /**
     * Creates the parent directories first, so a nested path such as ak/ch/10/page/index.html is
     * written in one call.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    @Test
    public void readerStopsAtTheHiddenLockOfTheNewestVersion() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "offline");
        // Versions 2 and 10 make the newest one findable only by numeric order, because a string
        // sort would put "2" after "10".
        write(new File(root, "ak/ch/2/page/index.html"), "old");
        write(new File(root, "ak/ch/10/page/index.html"), "new");
        OfflineResourceLoader loader = new OfflineResourceLoader(RuntimeEnvironment.getApplication(), "ak", root);

        // Only the channel directory ch exists under ak, so a URL whose path starts with another
        // segment is not cached.
        assertFalse(loader.isCached("https://example.test/other/page/index.html"));
        // the reader locks the newest version against the cleaner under the cleaner's lock name, which is hidden
        // (""): the lock file's path is the version directory itself, which can't be opened
        try {
            // Even with a query string on the URL, the failure names the ak/ch/10 directory, which
            // shows the read reached the newest version's lock.
            loader.openStream("https://example.test/ch/page/index.html?x=1");
            fail();
        } catch (FileNotFoundException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains(new File(root, "ak/ch/10").getPath()));
        }

        // Once initialize has run, the loader is released, and the next openStream throws instead
        // of reading.
        loader.initialize();
        try {
            loader.openStream("https://example.test/ch/page/index.html");
            fail("released loaders read nothing");
        } catch (RuntimeException expected) {
        }
    }
}
