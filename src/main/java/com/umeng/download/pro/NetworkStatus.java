package com.umeng.download.pro;

/** Tells whether the network a task may use is there. */
public interface NetworkStatus {

    boolean isAvailable();
}
