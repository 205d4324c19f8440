package com.umeng.download.pro;

/**
 * Phases of restoring the task store at start: b when restoring begins, c when it is done.
 */
public enum RestorePhase {
    b, c
}
