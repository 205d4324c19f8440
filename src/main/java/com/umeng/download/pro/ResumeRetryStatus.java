package com.umeng.download.pro;

/**
 * A task's state in the retry that resumes it.
 */
public enum ResumeRetryStatus {
    NONE, WAITING, RUNNING
}
