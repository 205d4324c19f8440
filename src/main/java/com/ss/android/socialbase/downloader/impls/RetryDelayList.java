package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.DownloadSpeedProvider;

/**
 * Retry delays that a task gives itself as a comma-separated list of milliseconds: the n-th retry waits the n-th
 * value (the last one once the list runs out).
 */
public class RetryDelayList implements DownloadSpeedProvider {
    private final long[] delays;

    public RetryDelayList(String delayList) {
        String[] parts = delayList.split(",");
        long[] parsed = new long[parts.length];
        int count = 0;
        for (String part : parts) {
            try {
                parsed[count] = Long.parseLong(part.trim());
                count++;
            } catch (NumberFormatException ignored) {
            }
        }
        delays = java.util.Arrays.copyOf(parsed, count);
    }

    @Override
    public long getRetryDelay(int retryCount, int retriesLeft) {
        int attempt = retryCount - retriesLeft;
        if (delays.length == 0 || attempt < 0) {
            return 0;
        }
        return delays[Math.min(attempt, delays.length - 1)];
    }
}
