/*
 * Maps a task id and a NetworkQuality value to an int result.
 */
package com.ss.android.socialbase.downloader.downloader;

import com.umeng.download.pro.NetworkQuality;

public abstract interface DownloadInterceptor
{
  public abstract int intercept(int id, NetworkQuality type);
}
