package com.umeng.download.pro;

/**
 * The listener groups of a task: its main listeners, its notification listeners and its backup listeners.
 */
public enum DownloadMode {
    PRIMARY, SECONDARY, TERTIARY
}
