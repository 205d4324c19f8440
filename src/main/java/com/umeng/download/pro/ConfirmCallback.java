package com.umeng.download.pro;

/**
 * Told when the user or host has confirmed that a paused task may go on.
 */
public interface ConfirmCallback {
    void onConfirm();
}
