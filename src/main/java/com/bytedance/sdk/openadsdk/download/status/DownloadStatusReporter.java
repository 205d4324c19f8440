package com.bytedance.sdk.openadsdk.download.status;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the latest download state of each ad's app, by the ad's id: 1 idle, 2 paused, 3 downloading, 4 failed,
 * 5 finished, 6 installed, with the percent done.
 */
public final class DownloadStatusReporter {

    private static final Map<String, int[]> states = new ConcurrentHashMap<>();

    private DownloadStatusReporter() {
    }

    public static void update(String adId, int status, int percent) {
        if (adId != null) {
            states.put(adId, new int[]{status, percent});
        }
    }
}
