/*
 * Sends cache records to MultiProcessProvider instead of running a local worker thread. start
 * notifies the provider once, and enqueue then forwards each record as its toJson string. Records
 * enqueued before start are dropped. stop does nothing, so once the worker has started it keeps
 * forwarding records.
 */
package com.bytedance.sdk.openadsdk.cache2;

import com.bytedance.sdk.openadsdk.multipro.provider.MultiProcessProvider;

import java.util.concurrent.atomic.AtomicBoolean;

public class MultiProcessCacheWorker extends CacheWorker<CacheRecord> {

    private AtomicBoolean initialized = new AtomicBoolean(false);

    @Override
    public void enqueue(CacheRecord item) {
        if (initialized.get()) {
            // toJson returns null for a record with an empty id or a null payload, and that null
            // is forwarded unchanged.
            MultiProcessProvider.notifyEvent(item.toJson());
        }
    }

    @Override
    public void start() {
        // getAndSet flips the flag atomically, so only the first call to start notifies the
        // provider, even when calls overlap.
        if (!initialized.getAndSet(true)) {
            MultiProcessProvider.notifyStart();
        }
    }

    @Override
    public void stop() {

    }

    private static String decodeString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            // 按下标轮换使用三个异或密钥和按位取反
            switch (i % 4) {
                case 0:
                    result.append((char) (c ^ 0x54ae9));
                    break;
                case 1:
                    result.append((char) (c ^ 0x59fd52c5));
                    break;
                case 2:
                    result.append((char) (c ^ 0x16af3208));
                    break;
                default:
                    result.append((char) (~c));
                    break;
            }
        }
        return result.toString();
    }
}
