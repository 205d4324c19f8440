/*
 * Declares what a caller can ask of the download service: starting, stopping and probing the
 * service; starting, pausing, restarting and cancelling tasks; registering listeners; and reading
 * or writing task records and chunk lists. Most task calls take the int download id, while
 * tryDownload and cancelDownload take a DownloadRequest2 instead. Lookups by a String return
 * List<DownloadInfo>, and getDownloadId and findDownloadInfo take a url and path pair.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.Notification;

import com.umeng.download.pro.DownloadHandler;
import com.umeng.download.pro.DownloadListener;
import com.umeng.download.pro.DownloadMode;
import com.umeng.download.pro.DownloadStatusListener2;
import com.umeng.download.pro.ProgressListener;
import com.umeng.download.pro.Verifier;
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
  /**
   * Takes the whole request, unlike cancel below, which takes only an id.
   */
  public abstract void cancelDownload(DownloadRequest2 request);

  public abstract void tryDownload(DownloadRequest2 request);

  public abstract void startService();

  public abstract void removeServiceTask(int downloadId);

  public abstract boolean isIndependentProcessEnabled();

  public abstract boolean isServiceConnected();

  public abstract void pauseAll();

  public abstract void clearAllData();

  /**
   * Takes two booleans in fixed order, exitProcess first and then stopServiceIfNoDownloading, so
   * swapped arguments still compile but change the meaning.
   */
  public abstract void stopService(boolean exitProcess, boolean stopServiceIfNoDownloading);

  public abstract boolean isServiceAlive();

  public abstract boolean hasActiveDownloads();

  public abstract void startForeground(int id, Notification notification);

  public abstract boolean isDownloadStarted(int downloadId);

  public abstract DownloadInfo getDownloadInfo(int downloadId);

  public abstract List<DownloadInfo> getDownloadsByUrl(String url);

  public abstract List<DownloadInfo> getSuccessfulDownloads(String name);

  public abstract List<DownloadInfo> getUnfinishedDownloads(String name);

  public abstract List<DownloadInfo> getActiveDownloads(String name);

  public abstract void setProgressListener(ProgressListener progressListener);

  public abstract DownloadStatusListener2 getStatusListener(int downloadId);

  public abstract Verifier getVerifier(int downloadId);

  public abstract DownloadHandler getDownloadHandler(int downloadId);

  public abstract List<DownloadInfo> getFailedDownloads(String name);

  /**
   * Add, remove and set share the same first five arguments in the same order, and only add takes
   * a trailing oldTask flag.
   */
  public abstract void addDownloadListener(int downloadId, int chunkIndex, DownloadListener listener, DownloadMode mode, boolean independentProcess, boolean oldTask);

  public abstract void removeDownloadListener(int downloadId, int chunkIndex, DownloadListener listener, DownloadMode mode, boolean independentProcess);

  public abstract void setDownloadListener(int downloadId, int chunkIndex, DownloadListener listener, DownloadMode mode, boolean independentProcess);

  /**
   * Takes the id, chunk index and lastId before a long range, whereas updateChunkOffset takes only
   * the id, chunk index and a long offset.
   */
  public abstract void updateSubChunkOffset(int downloadId, int chunkIndex, int lastId, long range);

  public abstract void cancel(int id);

  public abstract void restart(int id);

  public abstract void pause(int id);

  public abstract boolean isDownloading(int id);

  public abstract boolean canResume(int id);

  public abstract boolean isTaskActive(int id);

  public abstract boolean isTaskInQueue(int downloadId);

  public abstract int getStatus(int downloadId);

  /**
   * updateDownloadInfo and saveDownloadInfo return a boolean, while syncDownloadInfo returns
   * nothing, so callers can check the outcome of the first two only.
   */
  public abstract boolean updateDownloadInfo(DownloadInfo downloadInfo);

  public abstract boolean saveDownloadInfo(DownloadInfo downloadInfo);

  public abstract void syncDownloadInfo(DownloadInfo downloadInfo);

  public abstract void removeDownloadInfo(int downloadId);

  public abstract void removeDownloadChunks(int downloadId);

  /**
   * deleteDownload and forceDeleteDownload take the same id and deleteFile flag.
   */
  public abstract void deleteDownload(int downloadId, boolean deleteFile);

  public abstract void forceDeleteDownload(int downloadId, boolean deleteFile);

  public abstract void setAutoResume(int downloadId, boolean enabled);

  public abstract List<DownloadChunk> getDownloadChunks(int downloadId);

  public abstract void addDownloadChunk(DownloadChunk downloadChunk);

  /**
   * saveDownloadChunks and updateDownloadChunks take the same id and list arguments.
   */
  public abstract void saveDownloadChunks(int downloadId, List<DownloadChunk> downloadChunkList);

  public abstract void updateChunkOffset(int downloadId, int chunkIndex, long offset);

  public abstract void setDownloadSpeedLimit(int downloadId, long speed);

  public abstract void updateDownloadChunks(int downloadId, List<DownloadChunk> downloadChunkList);

  public abstract void setStatusListener(int downloadId, DownloadStatusListener2 listener);

  /**
   * Takes the id followed by three ints in the order cur, count, lastId.
   */
  public abstract void updateChunkIndex(int downloadId, int cur, int count, int lastId);

  public abstract void pauseDownloads(List<String> names);

  public abstract void resumeDownloads(List<String> names);

  public abstract void updateStatus(int downloadId, int status);

  public abstract int getRetryCount(int id);

  /**
   * Returns a long, so byte counts above the int range are kept.
   */
  public abstract long getDownloadedBytes(int id);

  /**
   * Looks up by url and path and returns an int id, while findDownloadInfo with the same pair
   * returns the DownloadInfo.
   */
  public abstract int getDownloadId(String url, String path);

  public abstract DownloadInfo findDownloadInfo(String url, String path);

}
