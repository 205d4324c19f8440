package com.umeng.download.pro;

/**
 * The task is not allowed on the current network.
 */
public class PermissionDeniedException extends ContentChangedException {
    public PermissionDeniedException() {
        super(1013, "network not allowed for this task");
    }
}
