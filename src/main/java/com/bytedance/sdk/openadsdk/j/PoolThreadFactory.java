package com.bytedance.sdk.openadsdk.j;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Makes the threads of one of the ad SDK's pools: named after the pool, numbered, with the pool's priority. */
public class PoolThreadFactory implements ThreadFactory {

    private final int priority;
    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    public PoolThreadFactory(int priority, String name) {
        this.priority = priority;
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
        thread.setPriority(priority);
        return thread;
    }
}
