package com.ss.android.socialbase.downloader.downloader;

import com.umeng.download.pro.DownloadInfo;

public abstract interface DownloadStatusListener
{
  /**
   * Receives the DownloadInfo record followed by two ints: status first, then code.
   */
  public abstract void onStatusChanged(DownloadInfo info, int status, int code);
}
