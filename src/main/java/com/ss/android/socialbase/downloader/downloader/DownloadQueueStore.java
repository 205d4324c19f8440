package com.ss.android.socialbase.downloader.downloader;

import com.umeng.download.pro.DownloadInfo;

import java.util.List;

public abstract interface DownloadQueueStore
{
  /**
   * Writes a batch of DownloadInfo records tagged with an int type.
   */
  public abstract void updateQueue(List<DownloadInfo> infos, int type);
  
  /**
   * Ids come back as strings, not the int ids used elsewhere.
   */
  public abstract List<String> getPendingIds();
}
