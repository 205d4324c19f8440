/*
 * Runs a timed wait before a download callback completes, optionally checking free storage against
 * a computed target and clearing caches. schedule finds or creates a cached session for the task
 * URL and then takes one of three paths: wait at once with the given delay, load a time value
 * through CacheLoader and then wait, or skip waiting. Each path also posts a fallback on the
 * handler that completes the callback after the timeout. The timeoutFired flag is shared by the
 * fallback, the CacheLoader result and waitForDelay, so only one of them drives completion.
 * setTaskInfo must run before schedule.
 */
package com.umeng.download.pro;

import android.os.Environment;
import android.os.Handler;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadScheduler {

    /**
     * schedule reads this task's entry URL as the session cache key, so it must be set first.
     */
    private RecordCache.RecordSnapshot taskInfo;

    /**
     * Set by whichever path takes over the outcome. The fallback runnable and the CacheLoader
     * result return early once it is set, so they do not both complete the callback.
     */
    private AtomicBoolean timeoutFired = new AtomicBoolean(false);
    /**
     * Changed only through setRunning and cleared at the start of schedule. Nothing in this class
     * sets it to true.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Every callback completion is posted here, and the fallback is delayed by the computed
     * timeout.
     */
    private Handler handler;

    /**
     * A null callback returns before any state changes. delayMs is used directly as the time value
     * in the immediate path, and elapsedMs is subtracted from the target in waitForDelay.
     */
    void schedule(final int flag,final long elapsedMs, long delayMs,final DownloadController.Callback callback) {

        if (callback == null) {
            return;
        }
        running.set(false);

        // The timeout comes from config, and the no-wait branch below overrides it to 0 so the
        // fallback completes almost at once.
        long timeout = ConfigReader.getLongDefault800(flag);
        timeoutFired.set(false);
        final String key = taskInfo.entry.getDownloadUrl();
        final SessionInfo2 current;
        // Runs for the same URL share one cached session. A new one is stored with 0 as its last
        // argument.
        SessionInfo2 cacheMessage = RecordCache.getInstance().findByKey(key);
        if (cacheMessage == null) {
            cacheMessage = new SessionInfo2(taskInfo.entry, taskInfo.config, taskInfo.state, 0);
            RecordCache.getInstance().putMessage(cacheMessage);
        }
        current = cacheMessage;
        // Reopens a session that an earlier waitForDelay may have closed.
        current.setClosed(false);
        if (AdConfig.getDelegate() != null) {
            AdConfig.getDelegate().setStartTime(current.getStartTime());
        }
        // Removes any listener an earlier run registered for this device id before a new one may
        // be added.
        CallbackRegistry.getInstance().removeListener(current.getDeviceId());

        // Path choice: when delayMs > 0 and isLongFlagSet holds, it waits at once. Otherwise, when
        // both flag checks hold, it loads a time first. In every other case it does not wait.
        boolean hasLongFlag = ConfigReader.isLongFlagR(flag) && ConfigReader.isLongFlagSet(flag);

        if (delayMs > 0 && ConfigReader.isLongFlagSet(flag)) {
            DownloadEventReporter.getInstance().reportSessionEvent(decode("").intern(), current);
            waitForDelay(flag, key, delayMs, current, elapsedMs, callback);
        } else if (hasLongFlag) {
            DownloadEventReporter.getInstance().reportSessionEvent(decode("").intern(), current);
            requestServerTime(key, current, new DownloadController.TickListener() {
                @Override
                public void onTick(long now) {
                    waitForDelay(flag, key, now, current, elapsedMs, callback);
                }

                // Decodes an obfuscated string constant.
                private static String decode(String s) {
                    StringBuilder builder = new StringBuilder();
                    char[] chars = s.toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        switch (i % 4) {
                            case 0:
                                builder.append((char) (chars[i] ^ 0x50bea));
                                break;
                            case 1:
                                builder.append((char) (chars[i] ^ 0x59ec7d04));
                                break;
                            case 2:
                                builder.append((char) (chars[i] ^ 0xe01266f6));
                                break;
                            default:
                                builder.append((char) ~chars[i]);
                                break;
                        }
                    }
                    return builder.toString();
                }
            });
        } else {
            DownloadEventReporter.getInstance().reportSessionEvent(decode("").intern(), current);
            timeout = 0;
        }

        // If no path has set timeoutFired when this runs, it sets the flag, reports, and completes
        // the callback without any storage check.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (timeoutFired.get()) return;
                timeoutFired.set(true);
                DownloadEventReporter.getInstance().reportSessionEvent(decode("").intern(), current);
                callback.onComplete();
            }

            // Decodes an obfuscated string constant.
            private static String decode(String s) {
                StringBuilder builder = new StringBuilder();
                char[] chars = s.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            builder.append((char) (chars[i] ^ 0x1f03c));
                            break;
                        case 1:
                            builder.append((char) (chars[i] ^ 0x5677c89d));
                            break;
                        case 2:
                            builder.append((char) (chars[i] ^ 0xac1e2d2e));
                            break;
                        default:
                            builder.append((char) ~chars[i]);
                            break;
                    }
                }
                return builder.toString();
            }
        }, timeout);
    }

    /**
     * Adds the two passed values to extras and reports them. The caller passes the target first
     * and the measured value second. extras is the caller's object, so these keys stay in its
     * later report.
     */
    private void recordTimes(SessionInfo2 current, JSONObject extras, long calulateFreeSpace, long currentFreeSpace) {
        try {
            extras.putOpt(decode("").intern(), currentFreeSpace);
            extras.putOpt(decode("").intern(), calulateFreeSpace);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DownloadEventReporter.getInstance().reportDefaultTagEvent(decode("").intern(), extras, current);
    }

    /**
     * The target is (1 + ratio) * serverTimeMs + extra - timeoutMs. For example, 1000 ms with
     * ratio 0.5, extra 200 and timeoutMs 300 gives 1500 + 200 - 300 = 1400. A non-positive
     * serverTimeMs skips all checks and just completes the callback.
     */
    private void waitForDelay(final int flag,String key, long serverTimeMs, SessionInfo2 current, long timeoutMs, DownloadController.Callback callback) {
        // Set before any work, so the fallback posted by schedule finds the flag set and does
        // nothing.
        timeoutFired.set(true);

        boolean handled = false;
        if (serverTimeMs > 0) {
            JSONObject extras = new JSONObject();
            try {
                extras.putOpt(decode("").intern(), serverTimeMs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            double multiplier = 1.0 + ConfigReader.getDoubleDefaultZero(flag);
            long delayMs = ConfigReader.getLongDefault0(flag);
            long targetMs = (long) (multiplier * serverTimeMs) + delayMs - timeoutMs;

            current.setClosed(true);
            long calulateFreeSpace = getStorageStamp();

            // getStorageStamp returns 0 on failure, which counts as below any positive target and
            // triggers cleanup.
            if (calulateFreeSpace < targetMs) {
                recordTimes(current, extras, targetMs, calulateFreeSpace);
                // Clears caches, then measures again to see whether the cleanup was enough.
                reportElapsed(current);
                long currentFreeSpace = getStorageStamp();
                boolean insufficient = currentFreeSpace < targetMs;
                if (insufficient) {
                    // The session is marked and a listener keyed by device id is registered.
                    // schedule removes that listener on the next run.
                    current.setSentFlag(true);
                    String deviceId = current.getDeviceId();
                    CallbackRegistry.getInstance().addListener(deviceId, new StatusListener() {
                        // Decodes an obfuscated string constant.
                        private static String decode(String s) {
                            StringBuilder builder = new StringBuilder();
                            char[] chars = s.toCharArray();
                            for (int i = 0; i < chars.length; i++) {
                                switch (i % 4) {
                                    case 0:
                                        builder.append((char) (chars[i] ^ 0x58fcd));
                                        break;
                                    case 1:
                                        builder.append((char) (chars[i] ^ 0x5a188a7d));
                                        break;
                                    case 2:
                                        builder.append((char) (chars[i] ^ 0xd3da1c66));
                                        break;
                                    default:
                                        builder.append((char) ~chars[i]);
                                        break;
                                }
                            }
                            return builder.toString();
                        }
                    });
                    // This is the only place handled can become true.
                    handled = handleResponse(flag, current, key, targetMs);
                } else {
                    // Cleanup freed enough space: the session is saved and the amount freed (after
                    // minus before) is reported.
                    current.setExtraData(decode("").intern());
                    PreferenceStore.getInstance().saveMessage(current);
                    try {
                        extras.putOpt(decode("").intern(), currentFreeSpace - calulateFreeSpace);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DownloadEventReporter.getInstance().reportDefaultTagEvent(decode("").intern(), extras, current);
                }
            }
        }
        // handled stays false when the time is non-positive, space already meets the target,
        // cleanup was enough, or handleResponse returned false. In each of these the callback
        // completes on the handler.
        if (!handled) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete();
                }

                // Decodes an obfuscated string constant.
                private static String decode(String s) {
                    StringBuilder builder = new StringBuilder();
                    char[] chars = s.toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        switch (i % 4) {
                            case 0:
                                builder.append((char) (chars[i] ^ 0x1a2ac));
                                break;
                            case 1:
                                builder.append((char) (chars[i] ^ 0x565b9df1));
                                break;
                            case 2:
                                builder.append((char) (chars[i] ^ 0xee93e863));
                                break;
                            default:
                                builder.append((char) ~chars[i]);
                                break;
                        }
                    }
                    return builder.toString();
                }
            });
        }
    }

    /**
     * Returns false at once unless isFlagZero(flag) holds. Otherwise a delegate's handleWait
     * decides the result. With no delegate it reports the retry count, if there is a counter, and
     * a fixed value of 3, then returns false. The last parameter receives the target computed in
     * waitForDelay.
     */
    private boolean handleResponse(int flag,SessionInfo2 sessionInfo2, String key, long calulateFreeSpace) {
        if (!ConfigReader.isFlagZero(flag)) {
            DownloadEventReporter.getInstance().reportSessionEvent(decode("").intern(), sessionInfo2);
            return false;
        }
        DownloadEventReporter.getInstance().reportSessionEvent(decode("").intern(), sessionInfo2);
        if (AdConfig.getDelegate() != null) {
            return AdConfig.getDelegate().handleWait(flag, key, calulateFreeSpace);
        }
        RetryCounter retryCounter = AdConfig.getRetryCounter();
        if (retryCounter != null) {
            int count = retryCounter.getCount();
            JSONObject object = new JSONObject();
            try {
                object.putOpt(decode("").intern(), count);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DownloadEventReporter.getInstance().reportDefaultTagEvent(decode("").intern(), object, sessionInfo2);
        }
        JSONObject object = new JSONObject();
        try {
            object.putOpt(decode("").intern(), 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DownloadEventReporter.getInstance().reportDefaultTagEvent(decode("").intern(), object, sessionInfo2);
        return false;
    }

    /**
     * A listener is called only if this result arrives before the fallback. A late result returns
     * without calling it.
     */
    private void requestServerTime(String key, final SessionInfo2 sessionInfo2, final DownloadController.TickListener listener) {
        if (listener == null) return;

        CacheLoader.load(key, new ResultCallback() {
            @Override
            public void onResult(Map<String, String> map) {
                if (timeoutFired.get()) return;
                timeoutFired.set(true);
                long serverTime = 0;
                try {
                    if (map != null) {
                        DownloadEventReporter.getInstance().reportSessionEvent(decode("").intern(), sessionInfo2);
                        // A missing entry makes Long.parseLong throw NumberFormatException. The
                        // catch below leaves serverTime at 0.
                        serverTime = Long.parseLong(map.get(decode("").intern()));
                    } else {
                        DownloadEventReporter.getInstance().reportSessionEvent(decode("").intern(), sessionInfo2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (serverTime > 0) {
                    JSONObject extras = new JSONObject();
                    try {
                        extras.putOpt(decode("").intern(), serverTime);
                        extras.putOpt(decode("").intern(), getStorageStamp());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DownloadEventReporter.getInstance().reportDefaultTagEvent(decode("").intern(), extras, sessionInfo2);
                }

                // The listener is called even with 0, and waitForDelay then skips the storage
                // check and only completes.
                listener.onTick(serverTime);
            }

            // Decodes an obfuscated string constant.
            private static String decode(String s) {
                StringBuilder builder = new StringBuilder();
                char[] chars = s.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            builder.append((char) (chars[i] ^ 0x2d925));
                            break;
                        case 1:
                            builder.append((char) (chars[i] ^ 0x56cbf822));
                            break;
                        case 2:
                            builder.append((char) (chars[i] ^ 0xe23490aa));
                            break;
                        default:
                            builder.append((char) ~chars[i]);
                            break;
                    }
                }
                return builder.toString();
            }
        });
    }

    /**
     * Returns getAvailableSpace for the external storage root, or 0 if any step throws.
     */
    private long getStorageStamp() {
        long space = 0;
        try {
            String dir = Environment.getExternalStorageDirectory().toString();
            space = DownloadUtils2.getAvailableSpace(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return space;
    }


    DownloadScheduler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Resets the delegate, clears expired and old downloads, and clears the external cache when
     * the source-type check holds. It then reports the change in storage reading across these
     * steps.
     */
    private void reportElapsed(SessionInfo2 current) {
        long calulateFreeSpace = getStorageStamp();
        if (AdConfig.getDelegate() != null) {
            AdConfig.getDelegate().reset();
        }
        CacheCleaner.cleanExpiredDownloads();
        CacheCleaner.cleanOldDownloadFiles();
        if (ConfigReader.isFlagDisabledU(current.getSourceType())) {
            CacheCleaner.clearExternalCache(AdConfig.getContext());
        }
        long currentFreeSpace = getStorageStamp();
        JSONObject object = new JSONObject();
        try {
            object.putOpt(decode("").intern(), currentFreeSpace - calulateFreeSpace);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DownloadEventReporter.getInstance().reportDefaultTagEvent(decode("").intern(), object, current);
    }

    public boolean isRunning() {
        return running.get();
    }

    public void setRunning(boolean running) {
        this.running.set(running);
    }

    /**
     * Must be called before schedule, which reads this task's URL and state.
     */
    public void setTaskInfo(RecordCache.RecordSnapshot taskInfo) {
        this.taskInfo = taskInfo;
    }

    // Decodes an obfuscated string constant.
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        // Same position-modulo-4 scheme as the inner helpers, with this class's own constants.
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x35d24));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x582981e1));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x4f01d862));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
