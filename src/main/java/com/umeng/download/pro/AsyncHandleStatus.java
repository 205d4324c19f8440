package com.umeng.download.pro;

/**
 * A task's state in the asynchronous handler that runs after it finishes.
 */
public enum AsyncHandleStatus {
    NONE, WAITING, RUNNING, DONE
}
