package com.umeng.download.pro;

/**
 * How a task was started.
 */
public enum DownloadType {
    UNKNOWN, NORMAL, DEFAULT
}
