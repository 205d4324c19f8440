/*
 * Sends a single delayed ad report through a lazily created singleton. start wraps the ad in a
 * ReportTask held in the pendingTask field and schedules a trigger with no delay. The trigger runs
 * dispatch, which submits the task marked as succeeded unless SdkUtils reports busy. While busy,
 * it counts an attempt and reschedules itself every 500 ms. Once the attempts times 500 exceeds
 * 5000, it submits the task marked as failed. Only one task is held at a time, so a new start
 * replaces any task still waiting.
 */
package com.bytedance.sdk.openadsdk.cache2;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.task.TaskScheduler;
import com.bytedance.sdk.openadsdk.utils.PrefsUtils;
import com.bytedance.sdk.openadsdk.utils.LogUtils;
import com.bytedance.sdk.openadsdk.utils.SdkUtils;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class ReportScheduler {

    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees a partly
     * built instance.
     */
    private static volatile ReportScheduler instance;

    /**
     * Handed by reference to each task created in start and reported only on the non-sync path.
     */
    private Map<String, Object> extras;

    /**
     * Single slot read by every trigger when it runs, not when it is scheduled; a start call
     * during retries makes later triggers dispatch the new task with a fresh attempt count.
     */
    private ReportTask pendingTask;

    /**
     * Holds the 500 ms retry step and the 5000 ms limit used by scheduleRetry.
     */
    private RetryPolicy policy = RetryPolicy.create();

    public static ReportScheduler getInstance() {
        if (instance == null) {
            synchronized (ReportScheduler.class) {
                if (instance == null) {
                    instance = new ReportScheduler();
                }
            }
        }
        return instance;
    }

    private ReportScheduler() {
    }

    /**
     * sync chooses between the two reporting paths in ReportTask.run.
     */
    public void start(AdInfo ad, String adId, boolean sync) {
        pendingTask = ReportTask.create(ad, adId, extras, sync);

        // Action 100 is the only value DelayedReportTrigger acts on; the zero delay runs the first
        // dispatch on the scheduler thread.
        TaskScheduler.getScheduledExecutor().schedule(new DelayedReportTrigger(100), 0, TimeUnit.MILLISECONDS);
    }

    private void dispatch(ReportTask pendingTask) {
        if (pendingTask == null) {
            return;
        }

        // A busy SDK defers the report instead of sending it.
        if (SdkUtils.isBusy()) {
            scheduleRetry(pendingTask);
        } else {
            // withSucceeded mutates the task and returns it, so the same object is flagged and
            // submitted.
            submit(pendingTask.withSucceeded(true));
        }
    }

    private void submit(ReportTask pendingTask) {
        if (pendingTask == null) {
            return;
        }

        // The task runs as a Runnable on the shared TaskScheduler.
        TaskScheduler.execute(pendingTask, 5);
    }

    private void scheduleRetry(ReportTask pendingTask) {
        if (pendingTask == null) {
            return;
        }

        // Counting happens before the limit check, so the first retry is checked with attempts
        // equal to 1.
        pendingTask.recordAttempt();

        // Gives up and reports a failure once the accumulated delay exceeds the limit.
        if (pendingTask.getAttempts() * policy.initialDelay > policy.maxDelay) {
            submit(pendingTask.withSucceeded(false));
            return;
        }

        // The new trigger reads pendingTask again when it fires instead of holding this task.
        TaskScheduler.getScheduledExecutor().schedule(new DelayedReportTrigger(100), policy.initialDelay, TimeUnit.MILLISECONDS);
    }

    /**
     * One report carrying the ad, its id, extras and a sync flag. Its attempt counter and success
     * flag survive across retries because the same object is dispatched again.
     */
    private static class ReportTask implements Serializable, Runnable {

        public AdInfo ad;
        public String adId;
        public Map<String, Object> extras;
        public boolean sync;

        /**
         * Atomic because increments and reads happen on scheduler threads.
         */
        public final AtomicInteger attempts = new AtomicInteger(0);
        public final AtomicBoolean succeeded = new AtomicBoolean(false);

        @Override
        public void run() {
            // An ad that is null or has an empty id is logged and not reported.
            if (ad == null || TextUtils.isEmpty(adId) || succeeded == null) {
                LogUtils.debug(decodeString("").intern());
                return;
            }

            if (sync) {
                LogUtils.debug(decodeString("").intern(),
                        decodeString("").intern() + succeeded.get());

                // The event type depends only on the success flag set by dispatch or
                // scheduleRetry.
                String type = succeeded.get()
                        ? decodeString("").intern()
                        : decodeString("").intern();

                // The sync path sends no extras and never stores the ad locally.
                EventReporter.reportEventNoExtras(
                        AppContext2.getContext(), ad, adId, type);
            } else {
                String type = succeeded.get()
                        ? decodeString("").intern()
                        : decodeString("").intern();

                // The non-sync path includes extras. On success it then saves the ad through
                // recordAd.
                EventReporter.reportMapEventQuiet(
                        AppContext2.getContext(), ad, adId, type, extras);

                if (succeeded != null && succeeded.get() && ad != null) {
                    recordAd(ad, adId);
                }
            }
        }

        public static ReportTask create(AdInfo ad, String adId, Map<String, Object> extras,
                                        boolean sync) {
            return new ReportTask(ad, adId, extras, sync);
        }

        public ReportTask(AdInfo ad, String adId, Map<String, Object> extras,
                          boolean sync) {
            this.ad = ad;
            this.adId = adId;
            this.extras = extras;
            this.sync = sync;
        }

        public ReportTask() {
        }

        public int getAttempts() {
            return attempts.get();
        }

        /**
         * Sets the flag on this task and returns it, so calls can be chained into submit.
         */
        public ReportTask withSucceeded(boolean succeeded) {
            this.succeeded.set(succeeded);

            return this;
        }

        public void recordAttempt() {
            attempts.incrementAndGet();
        }
    }

    /**
     * Fixed timing values; create returns a new instance holding the defaults.
     */
    private static class RetryPolicy {

        public int initialDelay = 500;
        public int maxDelay = 5000;

        public RetryPolicy() {
        }

        public static RetryPolicy create() {
            return new RetryPolicy();
        }

        // XOR decoder; the key rotates every four characters.
        private static String decodePolicyString(String value) {
            StringBuilder str = new StringBuilder();
            char[] chars = value.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        str.append((char) (chars[i] ^ 0x280dd));
                        break;
                    case 1:
                        str.append((char) (chars[i] ^ 0x56aec9dc));
                        break;
                    case 2:
                        str.append((char) (chars[i] ^ 0x78e5f60e));
                        break;
                    default:
                        str.append((char) ~chars[i]);
                        break;
                }
            }
            return str.toString();
        }
    }

    /**
     * Saves the current time first, then the ad as JSON and its id, into preferences.
     */
    private static void recordAd(AdInfo ad, String adId) {
        if (ad == null || TextUtils.isEmpty(adId)) {
            return;
        }

        // The time is written before the JSON check, so a null toJson leaves the time updated but
        // not the stored ad or id.
        PrefsUtils.saveTime(System.currentTimeMillis());

        JSONObject json = ad.toJson();
        if (json == null) {
            return;
        }

        PrefsUtils.saveAdJson(json.toString());
        PrefsUtils.saveAdId(adId);
    }

    /**
     * Inner class, so run reaches the outer pendingTask field and dispatch.
     */
    private class DelayedReportTrigger implements Runnable {

        private int action;

        public DelayedReportTrigger(int action) {
            this.action = action;
        }

        @Override
        public void run() {
            // Any action other than 100, or an empty pendingTask slot, makes the trigger do
            // nothing.
            if (action == 100 && pendingTask != null) {
                dispatch(pendingTask);
            }
        }

        // XOR decoder; the key rotates every four characters.
        private static String decodeTriggerString(String value) {
            StringBuilder str = new StringBuilder();
            char[] chars = value.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        str.append((char) (chars[i] ^ 0x3cf60));
                        break;
                    case 1:
                        str.append((char) (chars[i] ^ 0x5849d03c));
                        break;
                    case 2:
                        str.append((char) (chars[i] ^ 0x1180dd5f));
                        break;
                    default:
                        str.append((char) ~chars[i]);
                        break;
                }
            }
            return str.toString();
        }
    }

    // XOR decoder; the key rotates every four characters.
    private static String decodeSchedulerString(String value) {
        StringBuilder str = new StringBuilder();
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    str.append((char) (chars[i] ^ 0x3e4ad));
                    break;
                case 1:
                    str.append((char) (chars[i] ^ 0x585602e4));
                    break;
                case 2:
                    str.append((char) (chars[i] ^ 0x42fd0207));
                    break;
                default:
                    str.append((char) ~chars[i]);
                    break;
            }
        }
        return str.toString();
    }

    // XOR decoder; the key rotates every four characters.
    private static String decodeString(String value) {
        StringBuilder str = new StringBuilder();
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    str.append((char) (chars[i] ^ 0x45210));
                    break;
                case 1:
                    str.append((char) (chars[i] ^ 0x587f60c1));
                    break;
                case 2:
                    str.append((char) (chars[i] ^ 0xb8c9f0c7));
                    break;
                default:
                    str.append((char) ~chars[i]);
                    break;
            }
        }
        return str.toString();
    }
}
