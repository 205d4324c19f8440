package com.umeng.download.pro;

/**
 * Whether a retry of the task is scheduled.
 */
public enum ScheduleStatus {
    NONE, SCHEDULED
}
