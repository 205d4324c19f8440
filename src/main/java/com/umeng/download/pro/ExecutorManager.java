/*
 * Holds three lazily created thread pools that the whole process shares through one singleton: a
 * "main" pool and a background pool, both unbounded ThreadPoolExecutors, plus a
 * ScheduledThreadPoolExecutor for delayed work. Each getter builds its pool on first use, checking
 * again inside the ExecutorManager class lock. The execute methods can instead run a task on the
 * calling thread when force is set and the caller is off the main thread. clearCache uses the
 * background pool to wipe a fixed list of SharedPreferences files and clear the data of every
 * cached download task.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 执行器管理
 */
public class ExecutorManager {
    /**
     * Despite the name, executeOnMain posts here, which is an ordinary worker pool and not the
     * Android main looper.
     */
    private ExecutorService mainPool;
    private ExecutorService backgroundPool;
    private ScheduledExecutorService scheduledPool;

    /**
     * The holder class is initialized only on the first call, and JVM class initialization makes
     * sure exactly one instance is created, even under concurrent first calls.
     */
    public static ExecutorManager getInstance() {
        return InstanceHolder.INSTANCE;
    }
    private static class InstanceHolder {
        private static ExecutorManager INSTANCE = new ExecutorManager();

        private static String decodeHolderString(String str) {
            StringBuilder stringBuilder = new StringBuilder();
            char[] charArray = str.toCharArray();
            for (int i = 0; i < charArray.length; i++) {
                switch (i % 4) {
                    case 0:
                        stringBuilder.append((char)(charArray[i] ^ 0x53b3f));
                        break;
                    case 1:
                        stringBuilder.append((char)(charArray[i] ^ 0x59fb812a));
                        break;
                    case 2:
                        stringBuilder.append((char)(charArray[i] ^ 0x14de4874));
                        break;
                    default:
                        stringBuilder.append((char)~charArray[i]);
                }
            }
            return stringBuilder.toString();
        }
    }
    private ExecutorManager() {
    }

    /**
     * Any failure to schedule, such as a null task or a rejected submission, is printed and
     * swallowed; since no ScheduledFuture is returned, the caller cannot cancel the task.
     */
    public void scheduleDelayed(Runnable task, long delayMillis) {
        try {
            getScheduledPool().schedule(task, delayMillis, TimeUnit.MILLISECONDS);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public ScheduledExecutorService getScheduledPool() {
        if (scheduledPool == null) {
            // This is the same class lock that the other pool getters and clearCache use, so
            // creating any pool waits while a cache clear is running.
            synchronized (ExecutorManager.class) {
                if (scheduledPool == null) {
                    scheduledPool = new ScheduledThreadPoolExecutor(0, new NamedThreadFactory(DownloadFacade.class.getName() + decodePoolString("").intern()));
                }
            }
        }
        return scheduledPool;
    }

    public void executeOnMain(Runnable run) {
        executeOnMain(run, false);
    }
    public void executeInBackground(Runnable run) {
        executeInBackground(run, false);
    }
    public void executeOnMain(Runnable run, boolean force) {
        // A null task is ignored silently rather than passed to the pool.
        if (run == null) {
            return;
        }
        // The task runs inline only when force is true and the caller is not on the main thread;
        // for example, executeOnMain(r, true) called from a pool thread runs r at once on that
        // thread, while the same call from the UI thread still goes to the pool.
        if (force && !PackageUtils.isMainThread()) {
            run.run();
        } else {
            getMainPool().execute(run);
        }
    }

    public void executeInBackground(Runnable run, boolean force) {
        if (run == null) {
            return;
        }

        // Same rule as executeOnMain: force never makes a task run synchronously on the main
        // thread.
        if (force && !PackageUtils.isMainThread()) {
            run.run();
        } else {
            getBackgroundPool().execute(run);
        }
    }

    public ExecutorService getBackgroundPool() {
        if (backgroundPool == null) {
            synchronized (ExecutorManager.class) {
                if (backgroundPool == null) {
                    // With zero core threads, an unbounded maximum and a SynchronousQueue, nothing
                    // is queued: each submission reuses an idle thread or starts a new one, and
                    // idle threads end after 30 seconds, so concurrency is not capped.
                    backgroundPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                            30L, TimeUnit.SECONDS,
                            new SynchronousQueue<Runnable>(),
                            new NamedThreadFactory(DownloadFacade.class.getName() + decodePoolString("").intern()));
                }
            }
        }
        return backgroundPool;
    }

    public ExecutorService getMainPool() {
        if (mainPool == null) {
            synchronized (ExecutorManager.class) {
                if (mainPool == null) {
                    // Built with the same settings as the background pool but kept as a separate
                    // instance, so the two never share threads.
                    mainPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                            30L, TimeUnit.SECONDS,
                            new SynchronousQueue<Runnable>(),
                            new NamedThreadFactory(DownloadFacade.class.getName() + decodePoolString("").intern()));
                }
            }
        }
        return mainPool;
    }




    public void clearCache() {
        // 在后台线程中清空 SharedPreferences 并处理已缓存的下载任务
        executeInBackground(new Runnable() {
            @Override
            public void run() {
                // Holding the class lock keeps two clears from overlapping, and it also holds back
                // pool creation until the clear ends.
                synchronized (ExecutorManager.class) {
                    try {
                        // Eight preference file names, each cleared in turn by the loop below.
                        String[] spNames = {
                                decodeCacheString("").intern(),
                                decodeCacheString("").intern(),
                                decodeCacheString("").intern(),
                                decodeCacheString("").intern(),
                                decodeCacheString("").intern(),
                                decodeCacheString("").intern(),
                                decodeCacheString("").intern(),
                                decodeCacheString("").intern(),
                        };
                        for (String spName : spNames) {
                            SharedPreferences sp = AdConfig.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
                            if (sp != null) {
                                // apply() commits each clear to memory at once and writes it to
                                // disk asynchronously.
                                sp.edit().clear().apply();
                            }
                        }

                        com.ss.android.socialbase.downloader.downloader.DownloadInfoStore infoManager = com.ss.android.socialbase.downloader.downloader.DownloadManager.getDownloadInfoManager();
                        // Per-task data is cleared only when the store is a DownloadTaskManager;
                        // with any other implementation only the preference files are wiped.
                        if (infoManager instanceof com.ss.android.socialbase.downloader.impls.DownloadTaskManager) {
                            SparseArray<DownloadInfo> map = ((com.ss.android.socialbase.downloader.impls.DownloadTaskManager)infoManager).getCache().getTaskArray();
                            int count = map.size();
                            // Walking from the last index down keeps the remaining indexes valid
                            // if clearTaskData removes entries from this same array while the loop
                            // runs.
                            for (int i = count - 1; i >= 0; i--) {
                                int key = map.keyAt(i);
                                DownloadInfo info = map.get(key);
                                if (info != null) {
                                    com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(AdConfig.getContext()).clearTaskData(info.getId());
                                }
                            }
                        }
                    } catch (Throwable throwable) {
                        // ignore
                    }
                }
            }
            private static String decodeCacheString(String str) {
                StringBuilder stringBuilder = new StringBuilder();
                char[] charArray = str.toCharArray();
                for (int i = 0; i < charArray.length; i++) {
                    switch (i % 4) {
                        case 0:
                            stringBuilder.append((char)(charArray[i] ^ 0x1fb95));
                            break;
                        case 1:
                            stringBuilder.append((char)(charArray[i] ^ 0x5678d33e));
                            break;
                        case 2:
                            stringBuilder.append((char)(charArray[i] ^ 0xad9e52fa));
                            break;
                        default:
                            stringBuilder.append((char)~charArray[i]);
                    }
                }
                return stringBuilder.toString();
            }
        });

    }



    private static String decodePoolString(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    stringBuilder.append((char)(charArray[i] ^ 0x31d8d));
                    break;
                case 1:
                    stringBuilder.append((char)(charArray[i] ^ 0x580f1957));
                    break;
                case 2:
                    stringBuilder.append((char)(charArray[i] ^ 0xe9014e8b));
                    break;
                default:
                    stringBuilder.append((char)~charArray[i]);
            }
        }
        return stringBuilder.toString();
    }
}
