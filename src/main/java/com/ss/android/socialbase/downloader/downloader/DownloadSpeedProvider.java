package com.ss.android.socialbase.downloader.downloader;

public abstract interface DownloadSpeedProvider
{
  /**
   * Gives the rate for one id and index pair as a long in bytes per second.
   */
  public abstract long getBytesPerSecond(int id, int index);
}
