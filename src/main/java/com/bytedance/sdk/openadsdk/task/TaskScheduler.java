package com.bytedance.sdk.openadsdk.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The ad SDK's background threads.
 */
public final class TaskScheduler {

    /** The kind that a record of the SDK's work has unless it says otherwise. */
    public static final int DEFAULT_TYPE = 0;

    private static final TaskScheduler INSTANCE = new TaskScheduler();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();

    private TaskScheduler() {
    }

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    /** Runs the task on a pool thread with the given thread priority (Thread.MIN_PRIORITY to MAX_PRIORITY). */
    public static void execute(final Runnable task, final int priority) {
        EXECUTOR.execute(() -> runAtPriority(task, priority));
    }

    /** Runs the task on this thread at the given priority, clamped to the thread priorities, then restores it. */
    static void runAtPriority(Runnable task, int priority) {
        Thread thread = Thread.currentThread();
        int before = thread.getPriority();
        thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
        try {
            task.run();
        } finally {
            thread.setPriority(before);
        }
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    public static ScheduledExecutorService getScheduledExecutor() {
        return SCHEDULER;
    }
}
