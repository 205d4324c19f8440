package com.umeng.download.pro;

/** How often the host has retried a download that waited for space. */
public interface RetryCounter {

    int getCount();
}
