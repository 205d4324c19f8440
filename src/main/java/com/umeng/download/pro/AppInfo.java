package com.umeng.download.pro;

/**
 * Constants of the download engine.
 */
public final class AppInfo {
    /** A running chunk is split for an idle worker only while more than this many bytes are left in it. */
    public static final long MIN_SPLIT_BYTES = 10L * 1024 * 1024;

    /** The prefix of the settings' names for the unknown-sources jump schemes. */
    public static final String schemePrefix = "jump_";
    /** The system properties file that ROM checks read. */
    public static final String baseProp = "/system/build.prop";
    /** Joins the parts of a property name. */
    public static final String separator = ".";

    private AppInfo() {
    }
}
