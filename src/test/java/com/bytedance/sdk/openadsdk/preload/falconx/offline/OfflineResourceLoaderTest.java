package com.bytedance.sdk.openadsdk.preload.falconx.offline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class OfflineResourceLoaderTest {

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    @Test
    public void readsTheNewestInstalledVersionUntilReleased() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "offline");
        write(new File(root, "ak/ch/2/page/index.html"), "old");
        write(new File(root, "ak/ch/10/page/index.html"), "new");
        OfflineResourceLoader loader = new OfflineResourceLoader(RuntimeEnvironment.getApplication(), "ak", root);

        InputStream in = loader.openStream("https://example.test/ch/page/index.html?x=1");
        byte[] bytes = new byte[16];
        int n = in.read(bytes);
        in.close();
        assertEquals("new", new String(bytes, 0, n, StandardCharsets.UTF_8));
        assertTrue(loader.isCached("https://example.test/ch/page/index.html"));
        assertFalse(loader.isCached("https://example.test/ch/page/missing.html"));
        assertFalse(loader.isCached("https://example.test/other/page/index.html"));

        loader.initialize();
        try {
            loader.openStream("https://example.test/ch/page/index.html");
            fail("released loaders read nothing");
        } catch (RuntimeException expected) {
        }
    }
}
