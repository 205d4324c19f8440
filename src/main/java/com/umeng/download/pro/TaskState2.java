package com.umeng.download.pro;

/**
 * The state of a running DownloadTask.
 */
public enum TaskState2 {
    IDLE, WAITING, PENDING_CONFIRM, PAUSED, CANCELED, FAILED, URL_SWITCH, URL_ERROR, STOPPED_WITH_ERROR
}
