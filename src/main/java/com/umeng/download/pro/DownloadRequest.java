package com.umeng.download.pro;

/**
 * What a DownloadTask does after an error: go on, or stop.
 */
public enum DownloadRequest {
    CONTINUE, ABORT
}
