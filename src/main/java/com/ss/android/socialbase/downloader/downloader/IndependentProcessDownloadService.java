/*
 * Runs the download service with a different controller from DownloadManager and keeps a binding
 * to DownloadService so it can react when that service's process dies. When the connection
 * arrives, it sets the static serviceConnected flag and registers a death recipient on the
 * returned binder. A disconnect clears the flag. A binder death also clears it and calls
 * scheduleReconnect. scheduleReconnect posts a rebind to the main thread after one second, but
 * only below API 26, only when DownloadUtils.hasFlag(512) is true, only while disconnected, and
 * only within a static retry count and spacing. onCreate calls it once, so the first binding is
 * attempted at startup.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.umeng.download.pro.DownloadLogger;
import com.umeng.download.pro.DownloadUtils;
import com.umeng.download.pro.DownloadUtils2;

import java.lang.ref.WeakReference;

public class IndependentProcessDownloadService extends DownloadService
{
  private static final String logTag = "";
  /**
   * These three fields are static, so the connection flag, retry count and last retry time are
   * shared by every instance in the process and survive recreation of the service.
   */
  private static boolean serviceConnected;
  private static int retryCount = 0;
  private static long lastRetryTime = 0L;
  /**
   * The handler uses the main looper, so the delayed rebind runs on the main thread even when
   * scheduleReconnect is reached from binderDied on a binder thread.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  
  private ServiceConnection serviceConnection = new ServiceConnection()
  {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
      serviceConnected = true;
      DownloadLogger.debug(logTag, decodeConnectionText("").intern());
      try
      {
        // linkToDeath with flags 0 makes binderDied run when the process hosting the binder dies.
        // If registration throws, for example because the binder is already dead, the exception is
        // only printed and no reconnect is scheduled.
        binder.linkToDeath(new IBinder.DeathRecipient()
        {
          @Override
          public void binderDied()
          {
            serviceConnected = false;
            DownloadLogger.warn(logTag, decodeDeathText("").intern());
            scheduleReconnect();
          }

          // Decodes an obfuscated string literal.
          private static String decodeDeathText(String text)
          {
            StringBuilder builder = new StringBuilder();
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
              switch (i % 4)
              {
                case 0:
                  builder.append((char) (chars[i] ^ 0x3f3ef));
                  break;
                case 1:
                  builder.append((char) (chars[i] ^ 0x5857d0ba));
                  break;
                case 2:
                  builder.append((char) (chars[i] ^ 0x44cd779e));
                  break;
                default:
                  builder.append((char) ~chars[i]);
                  break;
              }
            }
            return builder.toString();
          }
        }, 0);
        return;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name)
    {
      // A disconnect only clears the flag. Only the death recipient triggers a reconnect.
      serviceConnected = false;
    }

    // Decodes an obfuscated string literal.
    private static String decodeConnectionText(String text)
    {
      StringBuilder builder = new StringBuilder();
      char[] chars = text.toCharArray();
      for (int i = 0; i < chars.length; i++)
      {
        switch (i % 4)
        {
          case 0:
            builder.append((char) (chars[i] ^ 0x3d226));
            break;
          case 1:
            builder.append((char) (chars[i] ^ 0x5853c7cd));
            break;
          case 2:
            builder.append((char) (chars[i] ^ 0x1c05cb3e));
            break;
          default:
            builder.append((char) ~chars[i]);
            break;
        }
      }
      return builder.toString();
    }
  };
  
  // Rebinds to the main download service, limited to 5 retries at least 15 s apart.
  private void scheduleReconnect()
  {
    // From API level 26 on, no rebind is attempted at all.
    if (Build.VERSION.SDK_INT >= 26) {
      return;
    }
    if (!DownloadUtils.hasFlag(512)) {
      return;
    }
    if (serviceConnected) {
      return;
    }
    // The count is tested before it is incremented, so calls made at counts 0 through 5 pass. That
    // gives six scheduled rebinds in total. Once retryCount reaches 6, every later call logs a
    // warning and returns.
    if (retryCount > 5)
    {
      DownloadLogger.warn(logTag, decodeReconnectText("").intern());
      return;
    }
    long now = System.currentTimeMillis();
    // For example, a call made 10000 ms after the previous scheduling gives 10000 < 15000 and is
    // refused. lastRetryTime starts at 0, so the first call passes, because currentTimeMillis is
    // wall-clock time far above 15000.
    if (now - lastRetryTime < 15000L)
    {
      DownloadLogger.warn(logTag, decodeReconnectText("").intern());
      return;
    }
    // The counter and timestamp are updated when the rebind is scheduled, so an attempt is used up
    // even if the bind later fails.
    retryCount += 1;
    lastRetryTime = now;
    mainHandler.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        bindDownloadService();
      }

      // Decodes an obfuscated string literal.
      private static String decodeRetryText(String text)
      {
        StringBuilder builder = new StringBuilder();
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
          // Each character is transformed by position modulo 4: XOR with one of three constants
          // for positions 0 to 2, and bitwise NOT for position 3.
          switch (i % 4)
          {
            case 0:
              builder.append((char) (chars[i] ^ 0x44396));
              break;
            case 1:
              builder.append((char) (chars[i] ^ 0x58740ea2));
              break;
            case 2:
              builder.append((char) (chars[i] ^ 0xac9ec145));
              break;
            default:
              builder.append((char) ~chars[i]);
              break;
          }
        }
        return builder.toString();
      }
    }, 1000L);
  }
  
  private void bindDownloadService()
  {
    DownloadLogger.debug(logTag, decodeReconnectText("").intern());
    Intent intent = new Intent(this, DownloadService.class);
    try
    {
      // Flag 1 is Context.BIND_AUTO_CREATE, which creates DownloadService if it is not already
      // running. startService then also starts it, so it keeps running after an unbind. Any
      // failure is printed, and no further retry is scheduled from here.
      bindService(intent, serviceConnection, 1);
      startService(intent);
      return;
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    DownloadManager.setContext(this);
    // super.onCreate() has already set the context and a controller. This line replaces that
    // controller with the one from getDownloadInfoHelper and registers the weak service reference
    // on the new controller before the first reconnect attempt.
    delegate = DownloadManager.getDownloadInfoHelper();
    delegate.setServiceRef(new WeakReference(this));
    scheduleReconnect();
  }

  // Decodes an obfuscated string literal.
  private static String decodeReconnectText(String text)
  {
    StringBuilder builder = new StringBuilder();
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      // The same position-based scheme is used here with this method's own three XOR constants.
      // Every fourth character is bitwise-inverted.
      switch (i % 4)
      {
        case 0:
          builder.append((char) (chars[i] ^ 0x3d041));
          break;
        case 1:
          builder.append((char) (chars[i] ^ 0x5849daa1));
          break;
        case 2:
          builder.append((char) (chars[i] ^ 0x11822ebe));
          break;
        default:
          builder.append((char) ~chars[i]);
          break;
      }
    }
    return builder.toString();
  }
}
