package com.umeng.download.pro;

/**
 * Turns the bandwidth samples that TrafficMonitor takes into a quality class of the current network: a moving
 * average of the measured rate, in kilobits per second, set against the class bounds.
 */
public class NetworkManager {
    private static final double POOR_KBPS = 150;
    private static final double MODERATE_KBPS = 550;
    private static final double GOOD_KBPS = 2000;
    private static final double DECAY = 0.5;
    private static final long MIN_BYTES = 20;

    private static final NetworkManager INSTANCE = new NetworkManager();

    private double averageKbps = -1;

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    /** Adds a sample of bytes received in timeMs. */
    public synchronized void addBandwidth(long bytes, long timeMs) {
        if (timeMs <= 0 || bytes < MIN_BYTES) {
            return;
        }
        double kbps = bytes * 8.0 / timeMs;
        averageKbps = averageKbps < 0 ? kbps : DECAY * kbps + (1 - DECAY) * averageKbps;
    }

    public synchronized NetworkQuality getCurrentType() {
        if (averageKbps < 0) {
            return NetworkQuality.UNKNOWN;
        }
        if (averageKbps < POOR_KBPS) {
            return NetworkQuality.POOR;
        }
        if (averageKbps < MODERATE_KBPS) {
            return NetworkQuality.MODERATE;
        }
        if (averageKbps < GOOD_KBPS) {
            return NetworkQuality.GOOD;
        }
        return NetworkQuality.EXCELLENT;
    }
}
