package com.umeng.download.pro;

/**
 * Constants of the download engine.
 */
public final class AppInfo {
    /** A running chunk is split for an idle worker only while more than this many bytes are left in it. */
    public static final long MIN_SPLIT_BYTES = 10L * 1024 * 1024;

    private AppInfo() {
    }
}
