package com.umeng.download.pro;

/** Decides whether the monitor handles a crash. */
public interface CrashFilter {

    /** @return true to keep the crash, false to let it pass unreported. */
    boolean handleCrash(Throwable ex, Thread thread);
}
