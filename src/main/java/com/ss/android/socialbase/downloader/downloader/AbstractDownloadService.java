/*
 * Base controller for an Android download service that buffers download requests in a map keyed by
 * download id and either starts the service or hands them to a task cache. registerListener
 * branches on serviceDisabled: when false it queues the request and calls the bindToService hook,
 * and when true it sends the request, then the rest of the queue, to the cache from
 * DownloadManager.getDownloadDbHelper(). In the delayed-queue mode, later requests push back a
 * main-thread runnable that binds again. setServiceRef must be called first, or the foreground
 * methods return without acting.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.impls.AbstractTaskCache;
import com.umeng.download.pro.DownloadLogger;
import com.umeng.download.pro.DownloadRequest2;
import com.umeng.download.pro.DownloadUtils;
import com.umeng.download.pro.DownloadUtils2;

import java.lang.ref.WeakReference;

/**
 * 下载服务的抽象基类
 */
public abstract class AbstractDownloadService implements DownloadServiceController {

    private static final String TAG;

    static {
        TAG = "";
    }

    /**
     * 前台服务标记位
     */
    protected volatile boolean foregroundFlag = false;

    /**
     * 缓存待下载队列
     */
    protected final SparseArray<DownloadRequest2> pendingTasks = new SparseArray<>();

    /**
     * When false, onCreate, startRunnable and registerListener bind to the service; when true,
     * requests go straight to the task cache. It is volatile because the main-thread runnable
     * reads it too.
     */
    protected volatile boolean serviceDisabled = false;
    /**
     * Set true after the first immediate bind in the delayed-queue path, and nothing in this class
     * sets it back, so every later request there goes through startRunnable.
     */
    protected volatile boolean startScheduled = false;

    /**
     * Held weakly so this controller does not keep the Service alive; it stays null until
     * setServiceRef runs.
     */
    private WeakReference<Service> serviceRef;

    /**
     * Bound to the main looper, so startRunnable runs on the main thread whatever thread
     * registered the request.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            if (DownloadLogger.isDebugEnabled()) {
                DownloadLogger.debug(TAG, decryptRunnableString("").intern());
            }
            // Rechecked at run time because the mode may have changed during the delay.
            if (serviceDisabled) {
                return;
            }
            if (DownloadLogger.isDebugEnabled()) {
                DownloadLogger.debug(TAG, decryptRunnableString("").intern());
            }
            bindToService(DownloadManager.getAppContext(), null);
        }

        /**
         * 解码混淆的日志字符串
         */
        private static String decryptRunnableString(String s) {
            // Each character is XORed with one of three keys or bit-complemented, chosen by its
            // index mod 4; for example index 5 uses the second key and index 7 is complemented.
            // The cast to char keeps only the low 16 bits of each result.
            StringBuilder builder = new StringBuilder();
            char[] cs = s.toCharArray();
            for (int i = 0; i < cs.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (cs[i] ^ 0x4ed12));
                        break;
                    case 1:
                        builder.append((char) (cs[i] ^ 0x59df5206));
                        break;
                    case 2:
                        builder.append((char) (cs[i] ^ 0xae36675e));
                        break;
                    default:
                        builder.append((char) ~cs[i]);
                        break;
                }
            }
            return builder.toString();
        }
    };

    @Override
    public void setServiceRef(WeakReference serviceRef) {
        this.serviceRef = serviceRef;
    }

    @Override
    public void onCreate() {
        if (!serviceDisabled) {
            if (DownloadLogger.isDebugEnabled()) {
                DownloadLogger.debug(TAG, decryptString("").intern());
            }
            bindToService(DownloadManager.getAppContext(), null);
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onStartCommand(Intent intent, int flags, int startId) {

    }

    @Override
    public void handleStart(int startId) {
        // The start id is passed on unchanged as the logger's level.
        DownloadLogger.setLogLevel(startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        DownloadLogger.debug(TAG, decryptString("").intern());
        // A new plain Binder is returned on every bind; it exposes no methods of its own.
        return new Binder();
    }

    @Override
    public boolean isForeground() {
        return serviceDisabled;
    }

    @Override
    public void setForeground(boolean removeNotification) {
        if (serviceRef == null || serviceRef.get() == null) {
            return;
        }
        DownloadLogger.info(TAG, decryptString("").intern() + String.valueOf(serviceRef.get()) + decryptString("").intern() + serviceDisabled);
        try {
            // Cleared before the call, so isRunning reports false even if stopForeground throws.
            foregroundFlag = false;
            serviceRef.get().stopForeground(removeNotification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startForegroundNotify(int notId, Notification notification) {

        if (serviceRef == null || serviceRef.get() == null) {
            DownloadLogger.warn(TAG, decryptString("").intern());
            return;
        }
        DownloadLogger.info(TAG, decryptString("").intern() + notId + decryptString("").intern() + String.valueOf(serviceRef.get()) + decryptString("").intern() + serviceDisabled);
        try {
            serviceRef.get().startForeground(notId, notification);
            // Set only after startForeground returns without an exception.
            foregroundFlag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopSelfSafely() {
        serviceDisabled = false;
    }

    @Override
    public boolean isRunning() {
        DownloadLogger.info(TAG, decryptString("").intern() + foregroundFlag);
        return foregroundFlag;
    }

    @Override
    public void registerListener(DownloadRequest2 request) {
        if (request == null) {
            return;
        }
        if (!serviceDisabled) {
            if (DownloadLogger.isDebugEnabled()) {
                DownloadLogger.debug(TAG, decryptString("").intern());
            }
            //是否要延迟操作队列
            if (DownloadUtils.hasFlag(262144)) {
                // The lock makes the queue insert and the startScheduled check and update one
                // step, so two callers cannot both take the immediate-bind branch.
                synchronized (pendingTasks) {
                    addPendingTask(request);
                    if (!startScheduled) {
                        if (DownloadLogger.isDebugEnabled()) {
                            DownloadLogger.debug(TAG, decryptString("").intern());
                        }
                        bindToService(DownloadManager.getAppContext(), null);
                        startScheduled = true;
                    } else {
                        // Replacing any pending callback coalesces bursts: requests at 0, 5 and 12
                        // ms bind at once, then schedule a bind at 15 ms, then move it to 22 ms.
                        mainHandler.removeCallbacks(startRunnable);
                        mainHandler.postDelayed(startRunnable, 10);
                    }
                }
            } else {
                // Without the flag there is no throttling, and every request triggers its own
                // bind.
                addPendingTask(request);
                bindToService(DownloadManager.getAppContext(), null);
            }

        } else {
            // The unlocked read is a fast path; the check is repeated under the lock so the
            // removal sees the current map.
            if (pendingTasks.get(request.getDownloadId()) != null) {
                synchronized (pendingTasks) {
                    if (pendingTasks.get(request.getDownloadId()) != null) {
                        pendingTasks.remove(request.getDownloadId());
                    }
                }
            }
            AbstractTaskCache taskCache = DownloadManager.getDownloadDbHelper();
            if (taskCache != null) {
                // The request itself is enqueued directly, so removing its queued copy first keeps
                // the flush below from enqueuing it twice.
                taskCache.enqueueTask(request);
            }
            flushPendingTasks();
        }

    }

    @Override
    public void unregisterListener(DownloadRequest2 request) {

    }

    protected void flushPendingTasks() {
        DownloadLogger.debug(TAG, decryptString("").intern() + pendingTasks.size());
        SparseArray<DownloadRequest2> tasks;
        // The queue is copied and cleared under the lock, then the copy is walked outside it, so
        // enqueueTask never runs while the lock is held.
        synchronized (pendingTasks) {
            tasks = pendingTasks.clone();
            pendingTasks.clear();
        }
        AbstractTaskCache taskCache = DownloadManager.getDownloadDbHelper();
        if (taskCache != null) {
            for (int i = 0; i < tasks.size(); i++) {
                // Entries are read by key in the copy's ascending key order, so tasks are enqueued
                // by download id, not in arrival order.
                DownloadRequest2 request = tasks.get(tasks.keyAt(i));
                if (request != null) {
                    taskCache.enqueueTask(request);
                }
            }
        }
    }

    public void addPendingTask(DownloadRequest2 request) {
        if (request == null) {
            return;
        }
        // The size logged here is read without the lock.
        DownloadLogger.debug(TAG, decryptString("").intern() + pendingTasks.size() + decryptString("").intern() + request.getDownloadId());
        //任务已在pendingTasks中时不重复添加
        if (pendingTasks.get(request.getDownloadId()) == null) {
            synchronized (pendingTasks) {
                if (pendingTasks.get(request.getDownloadId()) == null) {
                    pendingTasks.put(request.getDownloadId(), request);
                }
            }
        }


        DownloadLogger.debug(TAG, decryptString("").intern() + pendingTasks.size());
    }

    /**
     * 配置Connection的监听
     */
    @Override
    public void setConnection(DownloadServiceConnection downloadServiceConnection) {

    }

    /**
     * 绑定启动Service，由子类实现
     */
    protected void bindToService(Context context, ServiceConnection connection) {

    }

    /**
     * 解码混淆的日志字符串
     */
    private static String decryptString(String s) {
        // Same per-character scheme as the runnable's decoder, cycling through three XOR keys and
        // a complement by index mod 4, but with different keys.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x290fc));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x56b09f5e));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x7bdef2c0));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }


}
