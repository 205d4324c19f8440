/*
 * Measures download bandwidth by sampling device receive counters once a second on its own
 * HandlerThread and feeding each byte delta and elapsed time to NetworkManager.addBandwidth. A
 * reference count lets several users call start and stop. Sampling begins on the first start and
 * ends on the matching last stop, which takes a final sample and clears the baseline. On each
 * tick, sample picks the Wi-Fi counter (total minus mobile) or the mobile counter depending on
 * current connectivity.
 */
package com.umeng.download.pro;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Monitors network traffic
 */
public class TrafficMonitor {

    private static final String logTag = "";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile TrafficMonitor instance = null;
    /**
     * Holds the previous counter reading, with -1 meaning no baseline. The first sample after a
     * reset only stores a reading and reports no bandwidth.
     */
    private static long lastRxBytes = -1;
    private final NetworkManager statsRecorder = NetworkManager.getInstance();
    /**
     * Counts active start calls. Only the 0-to-1 transition begins sampling and only the 1-to-0
     * transition ends it.
     */
    private final AtomicInteger refCount = new AtomicInteger();
    private final SampleHandler handler;
    private long lastSampleTime;

    private TrafficMonitor() {
        HandlerThread thread = new HandlerThread(decodeString("").intern());
        thread.start();
        handler = new SampleHandler(thread.getLooper());
    }

    public static TrafficMonitor getInstance() {
        if (instance == null) {
            synchronized (TrafficMonitor.class) {
                if (instance == null) {
                    instance = new TrafficMonitor();
                }
            }
        }
        return instance;
    }

    public static long getWifiRxBytes() {
        // For example, a total of 10000 bytes with 3000 on mobile gives 7000 bytes attributed to
        // Wi-Fi.
        return TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes();
    }

    /**
     * Starts monitoring traffic
     */
    public void start() {
        try {
            // getAndIncrement returns the old count, so only the caller that moves it from 0 posts
            // the first sample. Errors anywhere here are silently ignored.
            if (refCount.getAndIncrement() == 0) {
                if (DownloadLogger.isDebugEnabled()) {
                    DownloadLogger.debug(logTag, decodeString("").intern());
                }

                handler.startSampling();
                lastSampleTime = SystemClock.uptimeMillis();
            }
        } catch (Throwable e) {
        }
    }

    protected void sample() {
        try {
            long bytes;
            if (DownloadUtils2.isWifiConnected(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext())) {
                bytes = getWifiRxBytes();
            } else {
                bytes = TrafficStats.getMobileRxBytes();
            }
            // For example, a previous reading of 5000 and a current reading of 7000 one second
            // later report addBandwidth(2000, 1000).
            long delta = bytes - lastRxBytes;

            if (lastRxBytes >= 0) {
                // sample runs on the sampling thread and also on the caller's thread through stop
                // and reset. This block keeps reading and updating lastSampleTime together.
                synchronized (this) {
                    long slice = SystemClock.uptimeMillis();
                    statsRecorder.addBandwidth(delta, slice - lastSampleTime);
                    lastSampleTime = slice;
                }
            }

            lastRxBytes = bytes;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops monitoring traffic
     */
    public void stop() {
        try {
            // Only the call that brings the count to 0 stops the sampler. Earlier stops just
            // decrement.
            if (refCount.decrementAndGet() == 0) {
                if (DownloadLogger.isDebugEnabled()) {
                    DownloadLogger.debug(logTag, decodeString("").intern());
                }
                handler.stopSampling();
                // Pending ticks are removed first. reset then records the traffic since the last
                // tick, and clearing the baseline makes the next start begin without a stale
                // delta.
                reset();
            }
        } catch (Throwable e) {
        }
    }

    protected void reset() {
        sample();
        lastRxBytes = -1;
    }

    private static String decodeString(String original) {
        StringBuilder builder = new StringBuilder();
        char[] chars = original.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int i2 = i % 4;
            if (i2 == 0) {
                builder.append((char) (chars[i] ^ 0x43458));
            } else if (i2 != 1) {
                if (i2 != 2) {
                    builder.append((char) (~chars[i]));
                } else {
                    builder.append((char) (chars[i] ^ 0x85d0e826));
                }
            } else {
                builder.append((char) (chars[i] ^ 0x587240e5));
            }
        }
        return builder.toString();
    }

    /**
     * Drives sampling with message code 1 on the monitor's looper. Each handled message samples
     * and posts the next one, so there is only one pending tick at a time.
     */
    private class SampleHandler extends Handler {


        public SampleHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                sample();
                // The delay counts from the end of sample, so the real period is 1000 ms plus the
                // time sample takes.
                sendEmptyMessageDelayed(1, 1000);
            }
        }

        public void startSampling() {
            sendEmptyMessage(1);
        }

        public void stopSampling() {
            // Removes only the queued tick. A tick already running still posts its successor
            // afterward.
            removeMessages(1);
        }

        private static String decodeString(String original) {
            StringBuilder builder = new StringBuilder();
            char[] chars = original.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int i2 = i % 4;
                if (i2 == 0) {
                    builder.append((char) (chars[i] ^ 0x3d38b));
                } else if (i2 != 1) {
                    if (i2 != 2) {
                        builder.append((char) (~chars[i]));
                    } else {
                        builder.append((char) (chars[i] ^ 0x1c072bbb));
                    }
                } else {
                    builder.append((char) (chars[i] ^ 0x5853d3c7));
                }
            }
            return builder.toString();
        }
    }
}
