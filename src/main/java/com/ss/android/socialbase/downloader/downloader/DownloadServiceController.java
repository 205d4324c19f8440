/*
 * Declares a controller for a DownloadService subtype T, with calls named after service lifecycle
 * steps (onCreate, onStartCommand, onBind, onDestroy), foreground state, a connection callback and
 * listener registration per DownloadRequest2.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.Notification;
import android.content.Intent;
import android.os.IBinder;

import com.umeng.download.pro.DownloadRequest2;

import java.lang.ref.WeakReference;

public abstract interface DownloadServiceController<T extends DownloadService>
{
  /**
   * A WeakReference does not by itself keep the service reachable, so its get() can return null
   * once the service is collected.
   */
  public abstract void setServiceRef(WeakReference<T> serviceRef);
  
  public abstract IBinder onBind(Intent intent);
  
  public abstract void handleStart(int id);
  
  public abstract void startForegroundNotify(int id, Notification notification);
  
  public abstract void onStartCommand(Intent intent, int flags, int startId);
  
  public abstract void setConnection(DownloadServiceConnection connection);
  
  public abstract void setForeground(boolean foreground);
  
  public abstract boolean isForeground();
  
  public abstract void registerListener(DownloadRequest2 request);
  
  public abstract boolean isRunning();
  
  public abstract void onDestroy();
  
  public abstract void unregisterListener(DownloadRequest2 request);
  
  public abstract void stopSelfSafely();
  
  public abstract void onCreate();
}
