package com.umeng.download.pro;

/**
 * How a task's chunks are run: each from its start, or the last one reused.
 */
public enum ChunkMode {
    DIRECT, TAIL
}
