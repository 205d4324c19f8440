package com.umeng.download.pro;

/**
 * Where a task goes in the download queue.
 */
public enum EnqueueType {
    NONE, HEAD, TAIL
}
