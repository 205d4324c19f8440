package com.bytedance.sdk.openadsdk.task;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** Work for the SDK's pool that runs at its own thread priority; its result is read through getTask(). */
public class PriorityTask implements Runnable {

    private final FutureTask<?> task;
    private final int priority;

    /** @param type the kind of work, which only its caller reads */
    public PriorityTask(Callable<?> callable, int priority, int type) {
        this.task = new FutureTask<>(callable);
        this.priority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
    }

    public FutureTask<?> getTask() {
        return task;
    }

    @Override
    public void run() {
        Thread thread = Thread.currentThread();
        int before = thread.getPriority();
        thread.setPriority(priority);
        try {
            task.run();
        } finally {
            thread.setPriority(before);
        }
    }
}
