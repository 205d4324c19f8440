package com.umeng.download.pro;

/**
 * A downloader-wide listener that DownloadManager keeps for the host.
 */
public interface DownloaderListener {
}
