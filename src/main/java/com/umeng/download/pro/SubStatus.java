package com.umeng.download.pro;

/**
 * Where a task stands within its status.
 */
public enum SubStatus {
    PENDING, ACTIVE, PAUSED, RESTART
}
