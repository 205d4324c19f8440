package com.umeng.download.pro;

/**
 * Whether a task has been reserved in the queue for its run.
 */
public enum ReserveState {
    NONE, RESERVED
}
