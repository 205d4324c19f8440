package com.bytedance.sdk.openadsdk.core.video.progress;

/** The progress of a video in percent. */
public final class ProgressUtils {

    private ProgressUtils() {
    }

    /** @return the position's share of the duration, 0 to 100; 0 without a duration */
    public static int calculatePercent(long position, long duration) {
        if (duration <= 0) {
            return 0;
        }
        return (int) Math.max(0, Math.min(100, position * 100 / duration));
    }
}
