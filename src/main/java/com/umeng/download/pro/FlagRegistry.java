package com.umeng.download.pro;

/** The parts of the crash monitor that have started, one bit each: 2 the ANR sentinel, 4 the main looper's printers, 8 the tick thread. */
public final class FlagRegistry {

    private static long flags;

    public static synchronized void addFlags(long added) {
        flags |= added;
    }
}
