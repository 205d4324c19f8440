package com.bytedance.sdk.openadsdk.cache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The disk caches trim their folder on the SDK's pool when a file is used. */
public class DiskCacheTrimTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File[] fill(int count) throws Exception {
        File[] files = new File[count];
        for (int i = 0; i < count; i++) {
            files[i] = folder.newFile("f" + i);
            Files.write(files[i].toPath(), new byte[40]);
            files[i].setLastModified(1_000_000L * (i + 1));
        }
        return files;
    }

    private int settle(int expected) throws Exception {
        for (int i = 0; i < 200 && folder.getRoot().list().length != expected; i++) {
            Thread.sleep(10);
        }
        return folder.getRoot().list().length;
    }

    @Test
    public void countLimitedCacheDeletesDownToWhatItKeeps() throws Exception {
        File[] files = fill(5);
        new LimitedCacheManager(3, 1).trimCache(files[4]);
        assertEquals(1, settle(1));
    }

    @Test
    public void sizeLimitedCacheDeletesTheOldestFirst() throws Exception {
        File[] files = fill(5);
        new FileCacheCleaner(100, true).trimCache(files[0]);
        // the used file is touched, so the next oldest goes; then the cache is under its trim threshold
        assertEquals(4, settle(4));
        assertFalse(files[1].exists());
    }
}
