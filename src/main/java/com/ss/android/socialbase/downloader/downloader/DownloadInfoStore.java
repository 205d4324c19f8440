package com.ss.android.socialbase.downloader.downloader;

import com.umeng.download.pro.uz;
import com.umeng.download.pro.va;

import java.util.List;

/**
 * Persistence for va records keyed by int id, plus the uz segment lists stored per id.
 */
public abstract interface DownloadInfoStore
{
  public abstract va findInfo(int id, int index);
  
  public abstract va findInfoByIdAndTime(int id, long time);
  
  public abstract va findInfoByKey(int id, long time, String name, String path);
  
  public abstract List<va> findInfosByName(String name);
  
  /**
   * updateStatus and updateProgress take (id, index, subIndex, value), while updateBytes omits
   * subIndex, so callers must keep the argument order straight.
   */
  public abstract void updateStatus(int id, int index, int subIndex, int value);
  
  public abstract void updateProgress(int id, int index, int subIndex, long value);
  
  public abstract void updateBytes(int id, int index, long value);
  
  /**
   * Takes a whole segment list for one id, while saveSegment stores a single uz and
   * replaceSegments also takes an id and a list.
   */
  public abstract void saveSegments(int id, List<uz> segments);
  
  public abstract void saveSegment(uz segment);
  
  public abstract boolean insertInfo(va info);
  
  public abstract va getInfoById(int id);
  
  public abstract va getInfoByIdAndTime(int id, long time);
  
  public abstract List<va> getInfosByName(String name);
  
  public abstract void clearAll();
  
  public abstract void replaceSegments(int id, List<uz> segments);
  
  public abstract void deleteSegment(uz segment);
  
  public abstract void deleteInfo(va info);
  
  public abstract va getInfoByKey(int id, long time);
  
  public abstract List<uz> getSegments(int id);
  
  public abstract List<va> getInfosByKey(String key);
  
  public abstract boolean isEmpty();
  
  public abstract va getLatestInfo(int id, long time);
  
  public abstract List<va> getAllInfos(String name);
  
  public abstract void removeInfo(int id);
  
  public abstract boolean hasInfos();
  
  public abstract boolean isDownloaded(int id);
  
  public abstract boolean isPaused(int id);
  
  public abstract va findCompletedInfo(int id);
  
  public abstract va findFailedInfo(int id);
  
  public abstract va findLatestInfo(int id);
  
  public abstract va findCachedInfo(int id);
}
