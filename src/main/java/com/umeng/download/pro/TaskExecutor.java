package com.umeng.download.pro;

import android.os.AsyncTask;

/** Runs the ad layer's AsyncTasks on its background pool. */
public final class TaskExecutor {

    private TaskExecutor() {
    }

    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(ExecutorManager.getInstance().getBackgroundPool(), params);
    }
}
