package com.umeng.download.pro;

/**
 * A task's delayed-retry state.
 */
public enum RetryDelayStatus {
    NONE, WAITING, RUNNING, FINISHED
}
