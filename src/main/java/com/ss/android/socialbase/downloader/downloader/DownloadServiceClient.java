package com.ss.android.socialbase.downloader.downloader;

import android.app.Notification;

import com.umeng.download.pro.sr;
import com.umeng.download.pro.tc;
import com.umeng.download.pro.tf;
import com.umeng.download.pro.tl;
import com.umeng.download.pro.tp;
import com.umeng.download.pro.uj;
import com.umeng.download.pro.DownloadChunk;
import com.umeng.download.pro.DownloadInfo;
import com.umeng.download.pro.DownloadRequest2;

import java.util.List;

/**
 * Client surface of the download service. Tasks are addressed by int id, and it also exposes DownloadInfo
 * lookups and DownloadChunk segment storage.
 */
public abstract interface DownloadServiceClient
{
  public abstract boolean isServiceRunning();
  
  public abstract void stopService();
  
  public abstract tl getListener(int id);
  
  public abstract tf getNotification(int id);
  
  public abstract uj getTaskConfig(int id);
  
  public abstract int checkPermission(String first, String second);
  
  public abstract List<DownloadInfo> findInfos(String name);
  
  public abstract void resetAll();
  
  public abstract void startTask(int id);
  
  public abstract void pauseTask(int id, int index);
  
  /**
   * These three take arguments in the same order as DownloadInfoStore's updateStatus,
   * updateProgress and updateBytes, including the missing subIndex in the size update.
   */
  public abstract void updateTaskState(int id, int index, int subIndex, int value);
  
  public abstract void updateTaskProgress(int id, int index, int subIndex, long value);
  
  public abstract void updateTaskSize(int id, int index, long value);
  
  /**
   * startDownloadWithOptions and restartDownload share these five parameters in this order, and
   * the former adds one trailing boolean.
   */
  public abstract void startDownload(int id, int type, tc callback, sr mode, boolean enabled);
  
  public abstract void startDownloadWithOptions(int id, int type, tc callback, sr mode, boolean enabled, boolean force);
  
  public abstract void setTaskTotalBytes(int id, long bytes);
  
  /**
   * Takes an android Notification, while notifyStatus and getNotification use tf.
   */
  public abstract void showNotification(int id, Notification notification);
  
  public abstract void notifyStatus(int id, tf status);
  
  public abstract void saveSegments(int id, List<DownloadChunk> segments);
  
  public abstract void setNotificationEnabled(int id, boolean enabled);
  
  public abstract void registerCallback(tp callback);
  
  public abstract void saveSegment(DownloadChunk segment);
  
  public abstract void registerListener(DownloadRequest2 request);
  
  /**
   * Batch delete and cancel take string ids, matching DownloadQueueStore.getPendingIds, while
   * single-task calls take int ids.
   */
  public abstract void deleteTasks(List<String> ids);
  
  public abstract void setRetryPolicy(boolean first, boolean second);
  
  public abstract boolean addInfo(DownloadInfo info);
  
  public abstract DownloadInfo getInfoByPath(String url, String path);
  
  public abstract List<DownloadInfo> getInfosByName(String name);
  
  public abstract void restartDownload(int id, int type, tc callback, sr mode, boolean enabled);
  
  public abstract void replaceSegments(int id, List<DownloadChunk> segments);
  
  public abstract void setTaskPaused(int id, boolean paused);
  
  public abstract void deleteInfo(DownloadInfo info);
  
  public abstract void unregisterListener(DownloadRequest2 request);
  
  public abstract void cancelTasks(List<String> ids);
  
  public abstract boolean isTaskRunning(int id);
  
  public abstract List<DownloadInfo> getInfosByTag(String tag);
  
  public abstract void cancelTask(int id);
  
  public abstract void setTaskEnabled(int id, boolean enabled);
  
  public abstract boolean isIdle();
  
  public abstract boolean containsInfo(DownloadInfo info);
  
  public abstract void clearCache();
  
  public abstract List<DownloadInfo> getCompletedInfos(String name);
  
  public abstract void removeTask(int id);
  
  public abstract boolean hasActiveTasks();
  
  public abstract List<DownloadInfo> getFailedInfos(String name);
  
  public abstract long getTaskBytes(int id);
  
  public abstract int getTaskStatus(int id);
  
  public abstract boolean isDownloading();
  
  public abstract boolean isTaskCompleted(int id);
  
  public abstract DownloadInfo getInfo(int id);
  
  public abstract List<DownloadChunk> getSegments(int id);
  
  public abstract void restartTask(int id);
  
  public abstract void forceStop(int id);
  
  public abstract boolean isTaskPending(int id);
  
  public abstract int getTaskPriority(int id);
  
  public abstract boolean isTaskFinished(int id);
  
  public abstract void prepareTask(int id);
  
  public abstract boolean isTaskValid(int id);
}
