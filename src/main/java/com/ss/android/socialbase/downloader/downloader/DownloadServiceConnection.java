/*
 * Callbacks for a binder link: one receives the IBinder, one takes no arguments.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.os.IBinder;

public abstract interface DownloadServiceConnection
{
  public abstract void onConnected(IBinder binder);
  
  public abstract void onDisconnected();
}
