/*
 * Runs a background HandlerThread that queues cache items in memory, writes them to a CacheStore
 * and periodically hands batches to a RequestManager for loading. Messages handled on this
 * thread's looper drive all work: 1 adds an item, 2 and 3 check the in-memory list, 4 fetches
 * persisted items from the store, and 5 restores state from the store. Each load result either
 * flushes the list and resets the state, or switches to a stopped mode where items live only in
 * the store and fetches repeat with a backoff delay. The stopped flag is kept in step with
 * store.setEnabled and restored from store.isEnabled in refresh.
 */
package com.bytedance.sdk.openadsdk.cache2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.RequestManager;
import com.bytedance.sdk.openadsdk.utils.CollectionUtils;
import com.bytedance.sdk.openadsdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * T must implement CacheItem so mergeItems can compare keys; the thread is its own
 * Handler.Callback, so every message runs handleMessage here.
 */
public class PreloadThread<T extends CacheItem> extends HandlerThread implements Handler.Callback {
    /**
     * Codes used by the scheduling helpers; handleMessage sends 4 to getKey, 2 to onTimer and 3 to
     * runCheck, while 1 and 5 have no named constant.
     */
    private static final int MSG_START_FETCH = 4;
    private static final int MSG_UPLOAD_IMMEDIATE = 2;
    private static final int MSG_UPLOAD_RETRY = 3;
    /**
     * Static, so shared by every instance: the first constructor overwrites logTag for all of
     * them, and the second reads threadName when it is constructed.
     */
    public static String logTag = "";
    public static String threadName = "";
    public Handler handler;
    public final ReadyChecker checker;
    public final LoadConfig config;
    public final CacheStore<T> store;
    /**
     * Failure counter: raised on each failed fetch in getKey, reloaded from store.count() in
     * refresh, zeroed by reset and used by getDelay to pick the backoff.
     */
    public int retryCount;
    /**
     * Synchronized in-memory queue of pending items; emptied after a flush or when loading stops.
     */
    public final List<T> items;
    /**
     * True in stopped mode: new items go only to the store and the timer checks do nothing.
     */
    public boolean stopped;
    /**
     * Start of the current timeout window, compared with config.timeoutMs in isLoadDue.
     */
    public long lastTime;
    /**
     * Filled lazily from AppContext2 in selectResult when null.
     */
    public RequestManager<T> strategy;

    public PreloadThread(String name, String tag, CacheStore<T> store, RequestManager<T> strategy, LoadConfig config, ReadyChecker checker) {
        // Thread name is a fixed prefix plus the given name; logTag is static, so this assignment
        // changes the tag for every instance.
        super(decryptString3("").intern() + name);
        logTag = tag;
        this.config = config;
        this.checker = checker;
        this.store = store;
        this.strategy = strategy;
        items = Collections.synchronizedList(new LinkedList<>());
    }

    public PreloadThread(CacheStore<T> store, RequestManager<T> strategy, LoadConfig config, ReadyChecker checker) {
        super(decryptString3("").intern() + threadName);
        this.config = config;
        this.checker = checker;
        this.store = store;
        this.strategy = strategy;
        items = Collections.synchronizedList(new LinkedList<>());
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on this thread's looper, so the handlers below never overlap; unknown codes are
        // ignored but still reported as handled.
        switch (msg.what) {
            case 1:
                addItem((T) msg.obj);
                break;
            case 2:
                onTimer();
                break;
            case 3:
                runCheck();
                break;
            case 4:
                getKey();
                break;
            case 5:
                refresh();
                break;
        }
        return true;
    }


    /**
     * Size and timing limits; every duration is in milliseconds.
     */
    public static class LoadConfig {
        final long backoffStepMs;
        final int batchSize;
        final long retryDelayMs;
        final int maxSize;
        final long timeoutMs;
        final long expireMs;

        LoadConfig(int maxSize, long timeoutMs, long retryDelayMs, int batchSize, long expireMs, long backoffStepMs) {
            this.maxSize = maxSize;
            this.timeoutMs = timeoutMs;
            this.retryDelayMs = retryDelayMs;
            this.batchSize = batchSize;
            this.expireMs = expireMs;
            this.backoffStepMs = backoffStepMs;
        }

        /**
         * maxSize 1 means any single queued item makes a load due; timeout 2 min, retry 15 s,
         * batch 5, expiry 48 h, backoff step 5 min.
         */
        public static LoadConfig createDefault() {
            return new LoadConfig(1, 120000L, 15000L, 5, 172800000L, 300000L);
        }

        /**
         * Same as createDefault except that three items must queue before a size-triggered load.
         */
        public static LoadConfig createAlternate() {
            return new LoadConfig(3, 120000L, 15000L, 5, 172800000L, 300000L);
        }
    }

    public interface ReadyChecker {
        boolean isAvailable();
    }

    /**
     * When false, trimList does nothing and a plain load failure retries the in-memory list; when
     * true, lists are capped and such a failure enters stopped mode.
     */
    protected boolean logEnabled = false;

    /**
     * With the default config, one queued item or two minutes since lastTime makes this true;
     * while stopped it is false.
     */
    private boolean isLoadDue() {
        if (stopped) return false;
        return items.size() >= config.maxSize
                || System.currentTimeMillis() - lastTime >= config.timeoutMs;
    }

    /**
     * Only code 509 counts; callers test this after success and before abort.
     */
    private static boolean shouldRetry(LoadResult result) {
        return result.code == 509;
    }

    private static boolean shouldSkip(LoadResult result) {
        return result.abort;
    }

    private void log(String msg) {
        LogUtils.debug(logTag, msg);
    }

    /**
     * Caps a list at 100 elements: beyond that, the oldest entries past 75 move to the store, e.g.
     * 130 elements gives overflow 55 and leaves 75. removeAll drops every element equal to one of
     * them, so an equal entry further along goes too.
     */
    private void trimList(List<T> list) {
        if (!logEnabled || list == null) return;
        int threshold = 100;
        int targetSize = 75;

        if (list.size() <= threshold) {
            PreloadThread.this.log(decryptString3("").intern() + list.size() + decryptString3("").intern() + "");
        } else {
            int overflow = (int) (list.size() - targetSize);
            log(decryptString3("").intern() + list.size() + decryptString3("").intern() + overflow);

            List<T> overflowItems = new ArrayList<>();
            for (int i = 0; i < overflow; i++) {
                overflowItems.add(list.get(i));
            }
            list.removeAll(overflowItems);
            store.insertAll(overflowItems);
            log(decryptString3("").intern() + list.size());
        }
    }

    /**
     * Fetch path for message 4, used in stopped mode: sends up to 100 persisted items from the
     * store rather than the in-memory list, and waits retryDelayMs when the checker reports
     * unavailable.
     */
    private void getKey() {
        if (!checker.isAvailable()) {
            sendDelayed(MSG_START_FETCH, config.retryDelayMs);
            log(decryptString3("").intern());
            return;
        }

        List<T> snapshot = store.query(100, decryptString3("").intern());
        trimList(snapshot);
        // An empty store ends stopped mode: reset clears the flag and counter, and a normal timed
        // check is queued.
        if (CollectionUtils.isEmpty(snapshot)) {
            log(decryptString3("").intern());
            reset();
            scheduleCheck();
            return;
        }

        LoadResult result = selectResult(snapshot);
        // No RequestManager yet; try again after the backoff delay.
        if (result == null) {
            scheduleLoad();
            return;
        }

        // Success and abort both leave stopped mode the same way: flush the in-memory items to the
        // store and restart the timer.
        if (result.success) {
            log(decryptString3("").intern());
            flushItems();
            restart();
        } else if (shouldRetry(result)) {
            retryCount++;
            store.deleteOlder(retryCount);
            store.insertWithLimit(snapshot, config.batchSize, config.expireMs);
            scheduleLoad();

            log(decryptString3("").intern() + retryCount);
        } else if (shouldSkip(result)) {
            flushItems();
            restart();
        } else if (!logEnabled) {
            scheduleRetry();
            log(decryptString3("").intern());
        } else {
            retryCount++;
            store.deleteOlder(retryCount);
            store.insertWithLimit(snapshot, config.batchSize, config.expireMs);
            stopLoading();
        }
    }

    /**
     * Load path for the in-memory list, shared by the timer messages, refresh and addItem.
     */
    private void checkItems() {
        // Cancelling pending 2 and 3 first means the check this call may queue replaces any
        // earlier one.
        handler.removeMessages(MSG_UPLOAD_RETRY);
        handler.removeMessages(MSG_UPLOAD_IMMEDIATE);

        // Empty list: nothing to send, so only the timeout window restarts.
        if (CollectionUtils.isEmpty(items)) {
            lastTime = System.currentTimeMillis();
            scheduleCheck();
            return;
        }

        if (!checker.isAvailable()) {
            log(decryptString3("").intern());
            scheduleRetry();
            return;
        }

        LoadResult result = selectResult(items);
        if (result == null) {
            return;
        }
        if (result.success) {
            log(decryptString3("").intern());
            flushItems();
            restart();
        } else if (shouldRetry(result)) {
            log(decryptString3("").intern());
            abortLoading();
        } else if (shouldSkip(result)) {
            flushItems();
            restart();
        } else if (!stopped) {
            if (!logEnabled) {
                scheduleRetry();
                log(decryptString3("").intern());
            } else {
                stopLoading();
            }
        }
    }

    /**
     * Message 5 handler: the stored enabled flag becomes stopped and store.count() becomes
     * retryCount, so a restart resumes either the backoff fetch or the normal check.
     */
    private void refresh() {
        store.updateTimestamp(config.batchSize, config.expireMs);
        stopped = store.isEnabled();
        retryCount = store.count();

        if (stopped) {
            log(decryptString3("").intern() + retryCount);
            scheduleLoad();
        } else {
            // Not stopped: pull up to 100 stored items into memory, skipping keys already queued,
            // then check at once.
            List<T> persisted = store.query(100, decryptString3("").intern());
            mergeItems(persisted);
            log(decryptString3("").intern());
            log(decryptString3("").intern() + items.size());
            checkItems();
        }
    }


    /**
     * Null or empty input is only logged; any exception is swallowed, so a failing item leaves the
     * merge partly done.
     */
    private void mergeItems(List<T> persisted) {
        try {
            if (persisted == null || persisted.size() == 0) {
                log(decryptString3("").intern());
                return;
            }

            // Keys are collected once so each persisted item is checked against a set.
            Set<String> existingKeys = new HashSet<>();
            for (T item : items) {
                existingKeys.add(item.getKey());
            }

            for (T item : persisted) {
                if (!existingKeys.contains(item.getKey())) {
                    items.add(item);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Leaves stopped mode: clears the flag here and in the store, zeroes the counter, passes 0 to
     * store.deleteOlder and cancels any pending fetch.
     */
    private void reset() {
        stopped = false;
        store.setEnabled(false);
        retryCount = 0;
        store.deleteOlder(0);
        handler.removeMessages(MSG_START_FETCH);
    }

    /**
     * Message 2 handler; skipped in stopped mode, where message 4 drives loading.
     */
    private void onTimer() {
        if (stopped) {
            return;
        }
        log(decryptString3("").intern());
        checkItems();
    }

    @Override
    protected void onLooperPrepared() {
        lastTime = System.currentTimeMillis();
        // The handler exists only from here on, so scheduling and sending messages need the thread
        // to have started.
        handler = new Handler(getLooper(), this);
    }

    /**
     * Returns null when no RequestManager is set and AppContext2 supplies none; otherwise the
     * strategy's result for the whole list.
     */
    public LoadResult selectResult(List<T> snapshot) {
        if (strategy == null) {
            strategy = (RequestManager<T>) AppContext2.getRequestManager();
        }

        if (strategy == null) {
            return null;
        }

        return strategy.load(snapshot);
    }

    /**
     * Message 1 handler: the item is written to the store first, so it is kept even in stopped
     * mode, where it is not queued in memory.
     */
    private void addItem(T msg) {
        trimList(items);

        store.insert(msg);
        PreloadThread.this.log(decryptString3("").intern());
        if (stopped) {
            return;
        }
        PreloadThread.this.log(decryptString3("").intern());
        items.add(msg);
        // Loads at once when the count or timeout threshold is met; otherwise a queued timer
        // message handles it later.
        if (PreloadThread.this.isLoadDue()) {
            PreloadThread.this.log(decryptString3("").intern());
            PreloadThread.this.checkItems();
        }
    }

    /**
     * Enters stopped mode after a 509 on the in-memory path: the flag is persisted, pending list
     * checks are cancelled and a backoff fetch is queued.
     */
    private void abortLoading() {
        stopped = true;
        store.setEnabled(true);
        items.clear();
        handler.removeMessages(MSG_UPLOAD_RETRY);
        handler.removeMessages(MSG_UPLOAD_IMMEDIATE);

        scheduleLoad();
    }

    /**
     * Writes every queued item to the store and empties the list; success and abort both pass
     * through here.
     */
    private void flushItems() {
        log(decryptString3("").intern());
        store.insertAll(items);
        items.clear();
    }

    /**
     * Opens a fresh timeout window from now, leaves stopped mode and queues the next timed check.
     */
    private void restart() {
        lastTime = System.currentTimeMillis();
        reset();
        scheduleCheck();
    }

    /**
     * Backoff cycles through one, two and three steps: with the 5 min default, retryCount 0, 1, 2,
     * 3 gives 5, 10, 15 and again 5 minutes.
     */
    private long getDelay() {
        long delay = config.backoffStepMs * (1 + retryCount % 3);
        return delay;
    }

    /**
     * Same steps as abortLoading; used for plain failures when logEnabled is set.
     */
    private void stopLoading() {
        stopped = true;
        store.setEnabled(true);
        items.clear();
        handler.removeMessages(MSG_UPLOAD_RETRY);
        handler.removeMessages(MSG_UPLOAD_IMMEDIATE);

        scheduleLoad();
    }

    /**
     * Message 3 handler, the retry after a failed or unavailable check; does nothing while
     * stopped.
     */
    private void runCheck() {
        if (stopped) {
            return;
        }
        log(decryptString3("").intern());
        checkItems();
    }

    /**
     * Queues message 4 (getKey) after the backoff delay.
     */
    private void scheduleLoad() {
        sendDelayed(MSG_START_FETCH, getDelay());
    }

    /**
     * Queues message 2 (onTimer) after timeoutMs.
     */
    private void scheduleCheck() {
        sendDelayed(MSG_UPLOAD_IMMEDIATE, config.timeoutMs);
    }

    /**
     * Queues message 3 (runCheck) after retryDelayMs.
     */
    private void scheduleRetry() {
        sendDelayed(MSG_UPLOAD_RETRY, config.retryDelayMs);
    }

    /**
     * Messages carry only a code and no payload.
     */
    private void sendDelayed(int what, long delay) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        handler.sendMessageDelayed(msg, delay);
    }

    // Decodes an obfuscated string literal
    private static String decryptString3(String encoded) {
        // Maps each input character to one output character, choosing the transform by position
        // modulo 4.
        StringBuilder builder = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            switch (index % 4) {
                case 0:
                    {
                        builder.append((char) (chars[index] ^ 0x42d25));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (chars[index] ^ 0x58715f2a));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (chars[index] ^ 0x857d4b82));
                        break;
                    }
                default:
                    {
                        builder.append((char) ~chars[index]);
                        break;
                    }
            }
        }
        return builder.toString();
    }

}
