/*
 * Runs as a chain task. init receives the root directory and the access keys. intercept then scans
 * the disk and hands on a map from each access key to its (channel, newest version) pairs. Only
 * directory names that parse as longs count as versions. A channel whose newest is not above 0 is
 * left out.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.update;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.Chain;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The first stage of an update: finds the installed version of each channel of each access key
 * (rootDir/accessKey/channel/version) and hands them on to the check.
 */
public class PatchStep extends BaseTask<Object, Map<String, List<Pair<String, Long>>>> {

    private File rootDir;
    private List<String> accessKeys;

    /**
     * args must hold a File at index 0 and a List of access keys at index 1. Other types fail with
     * ClassCastException, and fewer arguments fail with ArrayIndexOutOfBoundsException.
     */
    @Override
    protected void init(Object... args) {
        super.init(args);
        rootDir = (File) args[0];
        accessKeys = (List<String>) args[1];
    }

    @Override
    public Object intercept(Chain<Map<String, List<Pair<String, Long>>>> chain, Object input) throws Throwable {
        Map<String, List<Pair<String, Long>>> local = new HashMap<>();
        for (String accessKey : accessKeys) {
            List<Pair<String, Long>> versions = new ArrayList<>();
            // listFiles gives null when the access key's directory is missing or is not a
            // directory; the key then gets an empty list.
            File[] channels = new File(rootDir, accessKey).listFiles();
            if (channels != null) {
                for (File channel : channels) {
                    long newest = newestVersion(channel);
                    // 0 means no numeric name was found, or that every name parsed to 0 or less.
                    if (newest > 0) {
                        versions.add(new Pair<>(channel.getName(), newest));
                    }
                }
            }
            // Every access key gets an entry, which may be an empty list.
            local.put(accessKey, versions);
        }
        return chain.proceed(local);
    }

    private static long newestVersion(File channelDir) {
        long newest = 0;
        File[] dirs = channelDir.listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                try {
                    // Example: names 3, 12 and tmp give 12. "tmp" throws NumberFormatException and
                    // is skipped.
                    newest = Math.max(newest, Long.parseLong(dir.getName()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return newest;
    }
}
