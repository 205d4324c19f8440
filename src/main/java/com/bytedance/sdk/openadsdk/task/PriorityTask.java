package com.bytedance.sdk.openadsdk.task;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** Work for the SDK's pool that runs at its own thread priority; its result is read through getTask(). */
public class PriorityTask implements Runnable {

    private final FutureTask<?> task;
    private final int priority;

    /** @param type the kind of work; the pool does not order by it */
    public PriorityTask(Callable<?> callable, int priority, int type) {
        this.task = new FutureTask<>(callable);
        this.priority = priority;
    }

    public FutureTask<?> getTask() {
        return task;
    }

    @Override
    public void run() {
        TaskScheduler.runAtPriority(task, priority);
    }
}
