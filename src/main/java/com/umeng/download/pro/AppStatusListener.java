package com.umeng.download.pro;

/**
 * A status listener that AppDownloadManager keeps for the host.
 */
public interface AppStatusListener {
}
