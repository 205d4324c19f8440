package com.bytedance.sdk.openadsdk.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The ad SDK's background threads.
 */
public final class TaskScheduler {

    private static final TaskScheduler INSTANCE = new TaskScheduler();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private TaskScheduler() {
    }

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
