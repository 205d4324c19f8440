package com.umeng.download.pro;

/**
 * The host's download action handler, handed from DownloadConfig to the app downloader's config.
 */
public interface DownloadActionHandler {
}
