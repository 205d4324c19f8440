package com.umeng.download.pro;

/**
 * The host's listener of the app downloader's events, kept by AppDownloadManager.
 */
public interface AppEventListener {
}
