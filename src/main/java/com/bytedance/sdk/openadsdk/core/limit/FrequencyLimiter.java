/*
 * Process-wide sliding-window rate limiter. isLimited records a call and reports whether maxCount
 * calls already fell within timeoutMs, and it reads both limits from AdConfigManager on every
 * check. On a hit it sets a static flag and posts a main-thread task to clear it once the window's
 * remaining time passes. isBlocked reads that flag, and getMostFrequentKey counts keys among the
 * stored calls.
 */
package com.bytedance.sdk.openadsdk.core.limit;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.config.AdConfigManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * 按时间窗口内的次数做频率限制的工具类。用queue实现。
 */
public class FrequencyLimiter {
    /**
     * Stores accepted calls oldest first; blocked calls are never added.
     */
    private final Queue<CallRecord> records = new LinkedList<>();
    private final AdConfigManager config;
    private Handler handler;
    private static volatile boolean limited;
    private static volatile long blockUntil;
    private static volatile FrequencyLimiter instance;

    /**
     * Example with maxCount 3 and timeoutMs 1000, with calls stored at 0, 200 and 400. A call at
     * 900 is 900 ms after the oldest, so it is blocked for 100 ms. A call at 1100 drops the record
     * at 0, is stored, and is allowed.
     */
    private synchronized boolean checkLimit(String key) {
        long nowMillis = System.currentTimeMillis();
        int maxCount = config.getMaxCount();
        long timeoutMs = config.getTimeoutMs();
        // Only one record is removed per call, so if maxCount is lowered the queue shrinks by at
        // most one entry per allowed call.
        if (records.size() > 0 && records.size() >= maxCount) {
            long interval = nowMillis - records.peek().time;
            // Math.abs keeps a clock that moved backwards from producing a negative interval.
            if (Math.abs(interval) <= timeoutMs) {
                setBlockDuration(timeoutMs - Math.abs(interval));
                return true;
            } else {
                records.poll();
                records.offer(new CallRecord(nowMillis, key));
            }
        } else {
            records.offer(new CallRecord(nowMillis, key));
        }
        return false;
    }


    public static FrequencyLimiter getInstance() {
        if (instance == null) {
            synchronized (FrequencyLimiter.class) {
                if (instance == null) {
                    instance = new FrequencyLimiter();
                }
            }
        }
        return instance;
    }

    private FrequencyLimiter() {
        this.config = AppContext2.getAdConfigManager();
    }

    private synchronized void setBlockDuration(long durationMs) {
        // blockUntil holds a duration in milliseconds, not a timestamp.
        this.blockUntil = durationMs;
    }

    public synchronized boolean isLimited(String key) {
        if (checkLimit(key)) {
            setBlocked(true);
            // The flag is cleared after the time left until the oldest record leaves the window.
            scheduleUnblock(blockUntil);
        } else {
            // An allowed call clears the flag immediately, without waiting for any pending unblock
            // task.
            setBlocked(false);
        }
        return this.limited;
    }

    public synchronized boolean isBlocked() {
        return this.limited;
    }

    private synchronized void setBlocked(boolean blocked) {
        this.limited = blocked;
    }

    private synchronized void scheduleUnblock(long delay) {
        if (handler == null) {
            // The handler is created on first use on the main looper, so the unblock task runs on
            // the main thread.
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setBlocked(false);
            }
        }, delay);
    }

    public synchronized String getMostFrequentKey() {
        Map<String, Integer> frequencyMap = new HashMap<>();

        // Count the frequency of each key in the records queue
        for (CallRecord record : records) {
            if (frequencyMap.containsKey(record.key)) {
                frequencyMap.put(record.key, frequencyMap.get(record.key) + 1);
            } else {
                frequencyMap.put(record.key, 1);
            }
        }

        // Find the key with the highest frequency
        int maxCount = Integer.MIN_VALUE;
        // The result is an empty string when no records exist; on a tie, the first key in HashMap
        // iteration order wins.
        String mostFrequentKey = "";
        for (String key : frequencyMap.keySet()) {
            int count = frequencyMap.get(key);
            if (maxCount < count) {
                maxCount = count;
                mostFrequentKey = key;
            }
        }

        return mostFrequentKey;
    }

    private static class CallRecord {
        private final long time;
        private final String key;

        private CallRecord(long time, String key) {
            this.time = time;
            this.key = key;
        }
    }
}
