/*
 * Exposes the download-info cache to clients as a bound service. onBind asks DownloadManager for
 * its info store and unwraps a DownloadTaskManager to its downloader. It returns that cache
 * directly as the binder when it implements IBinder, and otherwise returns an empty Binder.
 * startCacheService binds when it is given a connection and starts the service in every case.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.ss.android.socialbase.downloader.impls.DownloadTaskManager;

public class SqlDownloadCacheService extends Service
{
  private static final String logTag = "SqlDownloadCacheService";
  
  @Override
  public IBinder onBind(Intent intent)
  {
    DownloadInfoStore cache = DownloadManager.getDownloadInfoManager();
    DownloadInfoCache infoCache;
    // The DownloadTaskManager check comes first. A store of neither type leaves infoCache null,
    // and null fails the IBinder test below.
    if ((cache instanceof DownloadTaskManager)) {
      infoCache = ((DownloadTaskManager)cache).getDownloader();
    } else if ((cache instanceof DownloadInfoCache)) {
      infoCache = (DownloadInfoCache)cache;
    } else {
      infoCache = null;
    }
    if ((infoCache instanceof IBinder)) {
      return (IBinder)infoCache;
    }
    // The fallback is an empty Binder rather than null, so a bound client still gets a binder, but
    // one that carries no cache methods.
    return new Binder();
  }
  
  public static void startCacheService(Context context, ServiceConnection connection)
  {
    if (context == null) {
      return;
    }
    try
    {
      Intent intent = new Intent(context, SqlDownloadCacheService.class);
      // A null connection means the service is only started, not bound. Flag 1 is
      // BIND_AUTO_CREATE. A failure of either call is logged as a warning and swallowed.
      if (connection != null) {
        context.bindService(intent, connection, 1);
      }
      context.startService(intent);
      return;
    }
    catch (Throwable t)
    {
      Log.w(logTag, decodeCacheText("").intern(), t);
    }
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // This passes the application context rather than the service itself, unlike DownloadService,
    // which passes this.
    DownloadManager.setContext(getApplicationContext());
  }

  // Decodes an obfuscated string literal.
  private static String decodeCacheText(String text)
  {
    StringBuilder builder = new StringBuilder();
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      // Each character is transformed by position modulo 4: XOR with one of three constants for
      // positions 0 to 2, and bitwise NOT for position 3.
      switch (i % 4)
      {
        case 0:
          builder.append((char) (chars[i] ^ 0x2c3bd));
          break;
        case 1:
          builder.append((char) (chars[i] ^ 0x56c99fc0));
          break;
        case 2:
          builder.append((char) (chars[i] ^ 0xdf0fdd8f));
          break;
        default:
          builder.append((char) ~chars[i]);
          break;
      }
    }
    return builder.toString();
  }
}
