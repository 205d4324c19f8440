/*
 * Extends DownloadInfoStore with one bulk call that takes info records and chunk lists, each in a
 * SparseArray keyed by int, plus a CompletionListener.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.util.SparseArray;

import com.umeng.download.pro.CompletionListener;
import com.umeng.download.pro.DownloadChunk;
import com.umeng.download.pro.DownloadInfo;

import java.util.List;

public abstract interface DownloadInfoCache
  extends DownloadInfoStore
{
  public abstract void restoreCache(SparseArray<DownloadInfo> infos, SparseArray<List<DownloadChunk>> segments, CompletionListener callback);
}
