/*
 * Runs cache records through a worker thread by posting Handler messages to it. start launches the
 * thread once, builds a Handler on its looper with the thread itself as the message callback, and
 * sends an initial message with code 5. After that, enqueue posts each item as a message with code
 * 1. stop clears the started flag, quits the thread and drops any pending messages. Items passed
 * to enqueue before start or after stop are discarded. Static accessors hand out shared no-op
 * workers whose start, stop and enqueue do nothing.
 */
package com.bytedance.sdk.openadsdk.cache2;

import android.os.Handler;
import android.os.Message;

import com.bytedance.sdk.openadsdk.core.RequestManager;
import com.bytedance.sdk.openadsdk.event.upload.model.AdEvent;

import java.util.concurrent.atomic.AtomicBoolean;

public class CacheWorker<T extends CacheItem> {

    /**
     * 预加载线程
     */
    private PreloadThread<T> looperThread;
    /**
     * 消息处理器
     */
    private Handler handler;
    /**
     * 线程是否已启动
     */
    private AtomicBoolean started;

    public CacheWorker(CacheStore<T> store, RequestManager<T> requestManager, PreloadThread.LoadConfig config, PreloadThread.ReadyChecker readinessChecker) {
        this.looperThread = new PreloadThread<T>(store, requestManager, config, readinessChecker);
        this.started = new AtomicBoolean(false);
    }

    /**
     * Leaves every field null. The subclasses that call it override start, stop and enqueue.
     */
    CacheWorker() {
    }

    /**
     * Uses the supplied preloadThread as the worker thread instead of building a new one.
     */
    public CacheWorker(CacheStore<T> store, RequestManager<T> requestManager, PreloadThread.LoadConfig config, PreloadThread.ReadyChecker readinessChecker, PreloadThread<T> preloadThread) {
        this.looperThread = preloadThread;
        this.started = new AtomicBoolean(false);
    }

    public synchronized void start() {
        // 避免重复的消息循环
        if (started != null && started.get() || looperThread.getLooper() != null) {
            return;
        }

        if (started != null && !started.get()) {
            // The thread is started before getLooper is read, so the Handler is bound to that
            // thread's looper. Passing the thread as the callback routes each message to it.
            looperThread.start();
            handler = new Handler(looperThread.getLooper(), looperThread);
            // 发送初始消息
            Message msg = handler.obtainMessage();
            // Code 5 marks the initial message, and it is distinct from the code 1 that enqueue
            // uses for items.
            msg.what = 5;
            handler.sendMessage(msg);
            // The flag is set only after the initial message is sent, so an item enqueued earlier
            // is dropped and never runs ahead of the initial message.
            started.set(true);
        }
    }

    public void stop() {
        // 终止线程并清理
        started.set(false);
        looperThread.quit();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 将记录异步投递给处理线程
     */
    public void enqueue(T item) {
        if (!started.get()) {
            return;
        }

        Message msg = handler.obtainMessage();
        // Code 1 marks an item message, and the item itself travels as the message object.
        msg.what = 1;
        msg.obj = item;
        handler.sendMessage(msg);
    }

    public static NoOpCacheWorker getNoOpCacheWorker() {
        return NoOpCacheWorker.getInstance();
    }

    public static NoOpRecordWorker getNoOpRecordWorker() {
        return NoOpRecordWorker.getInstance();
    }

    private static String decodeString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            // 按下标轮换使用三个异或密钥和按位取反
            switch (i % 4) {
                case 0:
                    result.append((char) (c ^ 0x3efa5));
                    break;
                case 1:
                    result.append((char) (c ^ 0x585709c7));
                    break;
                case 2:
                    result.append((char) (c ^ 0x435517bd));
                    break;
                default:
                    result.append((char) (~c));
                    break;
            }
        }
        return result.toString();
    }

    private static class NoOpCacheWorker extends CacheWorker<AdEvent> {

        /**
         * Marked volatile so that the double-checked locking in getInstance publishes a fully
         * built instance.
         */
        private static volatile NoOpCacheWorker INSTANCE;

        public static NoOpCacheWorker getInstance() {
            // The unlocked check skips synchronization once the instance exists. The second check,
            // inside the lock, ensures only one instance is created when threads race.
            if (INSTANCE == null) {
                synchronized (NoOpCacheWorker.class) {
                    if (INSTANCE == null) {
                        INSTANCE = new NoOpCacheWorker();
                    }
                }
            }
            return INSTANCE;
        }

        NoOpCacheWorker() {
            super();
        }

        @Override
        public synchronized void start() {

        }

        @Override
        public void stop() {

        }

        @Override
        public void enqueue(AdEvent item) {

        }

        private static String decodeString(String str) {
            StringBuilder result = new StringBuilder();
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                // 按下标轮换使用三个异或密钥和按位取反
                switch (i % 4) {
                    case 0:
                        result.append((char) (c ^ 0x24fb1));
                        break;
                    case 1:
                        result.append((char) (c ^ 0x569f6463));
                        break;
                    case 2:
                        result.append((char) (c ^ 0x43f214e5));
                        break;
                    default:
                        result.append((char) (~c));
                        break;
                }
            }
            return result.toString();
        }
    }

    private static class NoOpRecordWorker extends CacheWorker<CacheRecord> {

        private static volatile NoOpRecordWorker INSTANCE;

        public static NoOpRecordWorker getInstance() {
            // Uses the same double-checked locking as NoOpCacheWorker, so only one no-op record
            // worker ever exists.
            if (INSTANCE == null) {
                synchronized (NoOpRecordWorker.class) {
                    if (INSTANCE == null) {
                        INSTANCE = new NoOpRecordWorker();
                    }
                }
            }
            return INSTANCE;
        }

        NoOpRecordWorker() {
            super();
        }

        @Override
        public synchronized void start() {

        }

        @Override
        public void stop() {

        }

        @Override
        public void enqueue(CacheRecord item) {

        }

        private static String decodeString(String str) {
            StringBuilder result = new StringBuilder();
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                // 按下标轮换使用三个异或密钥和按位取反
                switch (i % 4) {
                    case 0:
                        result.append((char) (c ^ 0x28f5c));
                        break;
                    case 1:
                        result.append((char) (c ^ 0x56b04160));
                        break;
                    case 2:
                        result.append((char) (c ^ 0x7a990151));
                        break;
                    default:
                        result.append((char) (~c));
                        break;
                }
            }
            return result.toString();
        }
    }

}
