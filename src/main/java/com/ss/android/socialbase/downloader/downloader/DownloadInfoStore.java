package com.ss.android.socialbase.downloader.downloader;

import com.umeng.download.pro.DownloadChunk;
import com.umeng.download.pro.DownloadInfo;

import java.util.List;

/**
 * Persistence for DownloadInfo records keyed by int id, plus the DownloadChunk segment lists stored per id.
 */
public abstract interface DownloadInfoStore
{
  public abstract DownloadInfo findInfo(int id, int index);
  
  public abstract DownloadInfo findInfoByIdAndTime(int id, long time);
  
  public abstract DownloadInfo findInfoByKey(int id, long time, String name, String path);
  
  public abstract List<DownloadInfo> findInfosByName(String name);
  
  /**
   * updateStatus and updateProgress take (id, index, subIndex, value), while updateBytes omits
   * subIndex, so callers must keep the argument order straight.
   */
  public abstract void updateStatus(int id, int index, int subIndex, int value);
  
  public abstract void updateProgress(int id, int index, int subIndex, long value);
  
  public abstract void updateBytes(int id, int index, long value);
  
  /**
   * Takes a whole segment list for one id, while saveSegment stores a single DownloadChunk and
   * replaceSegments also takes an id and a list.
   */
  public abstract void saveSegments(int id, List<DownloadChunk> segments);
  
  public abstract void saveSegment(DownloadChunk segment);
  
  public abstract boolean insertInfo(DownloadInfo info);
  
  public abstract DownloadInfo getInfoById(int id);
  
  public abstract DownloadInfo getInfoByIdAndTime(int id, long time);
  
  public abstract List<DownloadInfo> getInfosByName(String name);
  
  public abstract void clearAll();
  
  public abstract void replaceSegments(int id, List<DownloadChunk> segments);
  
  public abstract void deleteSegment(DownloadChunk segment);
  
  public abstract void deleteInfo(DownloadInfo info);
  
  public abstract DownloadInfo getInfoByKey(int id, long time);
  
  public abstract List<DownloadChunk> getSegments(int id);
  
  public abstract List<DownloadInfo> getInfosByKey(String key);
  
  public abstract boolean isEmpty();
  
  public abstract DownloadInfo getLatestInfo(int id, long time);
  
  public abstract List<DownloadInfo> getAllInfos(String name);
  
  public abstract void removeInfo(int id);
  
  public abstract boolean hasInfos();
  
  public abstract boolean isDownloaded(int id);
  
  public abstract boolean isPaused(int id);
  
  public abstract DownloadInfo findCompletedInfo(int id);
  
  public abstract DownloadInfo findFailedInfo(int id);
  
  public abstract DownloadInfo findLatestInfo(int id);
  
  public abstract DownloadInfo findCachedInfo(int id);
  /** Marks the task canceled with its downloaded bytes. */
  public abstract DownloadInfo getInfoByTime(int id, long time);

  public abstract boolean containsInfo(int id);

  /** Drops what the store holds in memory, so it is read again. */
  public abstract void resetCache();
}
