package com.ss.android.socialbase.downloader.downloader;

public abstract interface DownloadSpeedProvider
{
  /**
   * Gives the delay in milliseconds before a retry, from the task's retry count and its retries left.
   */
  public abstract long getRetryDelay(int retryCount, int retriesLeft);
}
