/*
 * Holds the downloader's settings and collaborators: executors, stores, handlers, listeners and
 * numeric limits, each read through a getter. It is built from a Context and then configured
 * through the setters, which return this so they chain, as in new
 * DownloadConfig(ctx).setListener(v).setProgressThreshold(n). createTaskBuilder makes a new
 * DownloadManager2 on each call and passes it this same object.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import com.umeng.download.pro.ConfigProvider2;
import com.umeng.download.pro.DownloadEngine;
import com.umeng.download.pro.Verifier;
import com.umeng.download.pro.DownloadActionHandler;
import com.umeng.download.pro.ConnectionFactory;
import com.umeng.download.pro.StreamFactory;

import java.util.concurrent.ExecutorService;

public class DownloadConfig
{
  
  private DownloadActionHandler ioHandler;
  private DownloadQueueStore queueStore;
  private boolean debugMode;
  private Verifier listener;
  private ProgressCalculator progressCalculator;
  private ExecutorService downloadExecutor;
  private ConnectionFactory taskCreator;
  private DownloadInfoStore infoStore;
  private ExecutorService cpuExecutor;
  /**
   * Starts true, as enabled does, while debugMode and startService start false.
   */
  private boolean autoResume = true;
  /**
   * Starts at this literal and changes only through setProgressThreshold, which stores any int,
   * zero or negative included, with no range check.
   */
  private int progressThreshold = 1056964095;
  private int maxSegments;
  private ExecutorService notifyExecutor;
  
  private ExecutorService backgroundExecutor;
  private int threadCount;
  private ExecutorService defaultExecutor;
  private DownloadInterceptor interceptor;
  private AppInfoProvider appInfo;
  private ConfigProvider2 eventHandler;
  private StreamFactory notifier;
  /**
   * Final and set only in the constructor, so getAppContext returns the same Context for the life
   * of this object.
   */
  private final Context appContext;
  private ExecutorService retryExecutor;
  private FileChecker fileChecker;
  private ExecutorService callbackExecutor;
  private DownloadEngine downloadEngine;
  private int bufferSize;
  private boolean startService;
  private boolean enabled = true;
  

  public int getProgressThreshold()
  {
    return progressThreshold;
  }
  /**
   * Takes no other arguments, so every other field starts at its initializer or its Java default:
   * null for objects, 0 for ints, and false for every flag except autoResume and enabled.
   */
  public DownloadConfig(final Context context) {
    this.appContext = context;}
  /**
   * Declared among the methods, but it is an ordinary private field, read by getSerialExecutor.
   */
  private ExecutorService serialExecutor;
  public ExecutorService getBackgroundExecutor() {
    return backgroundExecutor;}
  public StreamFactory getNotifier() {
    return notifier;}
  public boolean isDebugMode() {
    return debugMode;}
  public FileChecker getFileChecker() {
    return fileChecker;
  }
  /**
   * Setters store the given value as is, null included, and do no checks.
   */
  public DownloadConfig setListener(Verifier listener) {
    this.listener = listener;
    return this;
  }
  public DownloadConfig setProgressThreshold(int threshold) {
    progressThreshold = threshold;
    return this;
  }
  public Verifier getListener() {
    return listener;
  }
  public int getThreadCount() {
    return threadCount;
  }
  public ExecutorService getDefaultExecutor() {
    return defaultExecutor;}
  public ExecutorService getCallbackExecutor() {
    return callbackExecutor;
  }
  public ExecutorService getRetryExecutor() {
    return retryExecutor;}
  public ExecutorService getDownloadExecutor() {
    return downloadExecutor;
  }
  
  public DownloadInterceptor getInterceptor() {
    return interceptor;
  }
  public DownloadActionHandler getIoHandler() {
    return ioHandler;
  }
  public ProgressCalculator getProgressCalculator() {
    return progressCalculator;
  }
  public DownloadConfig setEventHandler(final ConfigProvider2 handler) {
    eventHandler = handler; return this;
  }
  public int getMaxSegments() {
    return maxSegments;
  }
  public DownloadConfig setIoHandler(final DownloadActionHandler handler) {
    ioHandler = handler; return this;
  }
  public boolean isAutoResume() {
    return autoResume;
  }
  /**
   * Replaces any store set before, so only the value from the last call is kept.
   */
  public DownloadConfig setQueueStore(DownloadQueueStore queueStore) {
    this.queueStore = queueStore;
    return this;
  }
  public DownloadQueueStore getQueueStore() {
    return queueStore;
  }
  public DownloadConfig setInterceptor(final DownloadInterceptor interceptor) {
    this.interceptor = interceptor; return this;
  }
  

  public AppInfoProvider getAppInfo()
  {
    return appInfo;
  }
  
  public ConfigProvider2 getEventHandler()
  {
    return eventHandler;
  }
  
  public DownloadInfoStore getInfoStore()
  {
    return infoStore;
  }
  
  public ExecutorService getNotifyExecutor()
  {
    return notifyExecutor;
  }
  
  /**
   * Each call returns a new DownloadManager2, so two calls never share a builder, though both
   * receive this config.
   */
  public DownloadManager2 createTaskBuilder()
  {
    return new DownloadManager2(this);
  }
  
  public ConnectionFactory getTaskCreator()
  {
    return taskCreator;
  }
  
  public ExecutorService getCpuExecutor()
  {
    return cpuExecutor;
  }
  
  public ExecutorService getSerialExecutor()
  {
    return serialExecutor;
  }
  public DownloadConfig setNotifier(StreamFactory notifier) {
    this.notifier = notifier;
    return this;
  }
  public Context getAppContext() {
    return appContext;
  }
  public DownloadEngine getDownloadEngine() {
    return downloadEngine;
  }
  public int getBufferSize() {
    return bufferSize;
  }
  public boolean shouldStartService() {
    return startService;
  }
  public boolean isEnabled() {
    return enabled;
  }
}
