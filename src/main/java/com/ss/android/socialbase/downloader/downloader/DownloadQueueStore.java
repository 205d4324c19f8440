package com.ss.android.socialbase.downloader.downloader;

import com.umeng.download.pro.va;

import java.util.List;

public abstract interface DownloadQueueStore
{
  /**
   * Writes a batch of va records tagged with an int type.
   */
  public abstract void updateQueue(List<va> infos, int type);
  
  /**
   * Ids come back as strings, not the int ids used elsewhere.
   */
  public abstract List<String> getPendingIds();
}
