/*
 * One cached thread pool, made at class load and shared by every caller. It reuses idle threads
 * and adds new ones without a limit.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The updater's background threads. */
public final class ExecutorHolder {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private ExecutorHolder() {
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
