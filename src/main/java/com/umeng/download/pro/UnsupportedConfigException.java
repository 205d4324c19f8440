package com.umeng.download.pro;

/**
 * The task may not resume on the current network; it waits paused.
 */
public class UnsupportedConfigException extends ContentChangedException {
    public UnsupportedConfigException() {
        super(1015, "network not allowed to resume this task");
    }
}
