package com.umeng.download.pro;

import android.os.Handler;

/**
 * Work that runs on a Handler after a delay and then again at a fixed interval.
 */
public abstract class DelayedTask implements Runnable {

    private final Handler handler;
    private final long delay;
    private final long interval;

    protected DelayedTask(Handler handler, long delay, long interval) {
        this.handler = handler;
        this.delay = delay;
        this.interval = interval;
    }

    public void schedule() {
        handler.postDelayed(this, delay);
    }

    @Override
    public final void run() {
        execute();
        if (interval > 0) {
            handler.postDelayed(this, interval);
        }
    }

    protected abstract void execute();
}
