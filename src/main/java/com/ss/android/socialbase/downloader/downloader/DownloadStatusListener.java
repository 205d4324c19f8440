package com.ss.android.socialbase.downloader.downloader;

import com.umeng.download.pro.va;

public abstract interface DownloadStatusListener
{
  /**
   * Receives the va record followed by two ints: status first, then code.
   */
  public abstract void onStatusChanged(va info, int status, int code);
}
