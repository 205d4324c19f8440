package com.umeng.download.pro;

/** The order in which the queue takes requests. */
public enum Priority {
    LOW, NORMAL, HIGH, IMMEDIATE
}
