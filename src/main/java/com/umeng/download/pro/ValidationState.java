package com.umeng.download.pro;

/**
 * Whether a task's file was found valid.
 */
public enum ValidationState {
    UNCHECKED, INVALID
}
