package com.umeng.download.pro;

/**
 * A host hook that AppDownloadManager keeps for the host.
 */
public interface AppDownloadInterceptor {
}
