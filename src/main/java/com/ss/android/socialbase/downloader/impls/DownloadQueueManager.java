/*
 * Tracks download tasks in a single static DownloadTaskManager2 queue and implements the
 * AbstractTaskCache callbacks on top of it. Updated requests are wrapped as tasks and queued, and
 * finished tasks are dropped. A worker request takes its task out of the queue, and a task found
 * inactive is cancelled. The queue is created by the constructor, so an instance must be
 * constructed before onTaskUpdated or getAllTaskIds run, because those two use the queue without a
 * null check. Static helpers send runnables to the shared CPU executor and can take back one
 * submitted job that has not started yet.
 */
package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.umeng.download.pro.StatusChecker;
import com.umeng.download.pro.DownloadLogger;
import com.umeng.download.pro.DownloadInfo;
import com.umeng.download.pro.DownloadRequest2;
import com.umeng.download.pro.DownloadTask;
import com.umeng.download.pro.DownloadTaskManager2;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class DownloadQueueManager extends AbstractTaskCache {

    /**
     * Static, so every instance shares one queue; each constructor call replaces it, and all
     * instances then use the newest one.
     */
    private static DownloadTaskManager2 taskQueue2;

    @Override
    public void onTaskFinished(DownloadTask downloadTask) {
        if (taskQueue2 == null) {
            return;
        }
        taskQueue2.removeTaskObject(downloadTask);
    }

    @Override
    public void onTaskUpdated(int i, DownloadRequest2 downloadRequest) {
        if (downloadRequest == null) {
            return;
        }
        DownloadLogger.debug(decodeLogText("").intern(), decodeLogText("").intern() + i);
        // Wraps the request and the inherited handler in a new task and queues it; a null request
        // is ignored before anything is logged.
        DownloadTask downloadTask = new DownloadTask(downloadRequest, handler);
        taskQueue2.addTask(downloadTask);
    }

    @Override
    public boolean isTaskActive(int i) {
        if (taskQueue2 == null) {
            return false;
        }
        if (!taskQueue2.isTaskAlive(i)) {
            return false;
        }
        DownloadInfo cachedInfo = getCachedInfo(i);
        if (cachedInfo == null) {
            return false;
        }
        if (!StatusChecker.isDownloading(cachedInfo.getStatus())) {
            // A live queue entry whose cached status is no longer downloading is cancelled here,
            // so this check also cleans up.
            removeTaskState(i);
            return false;
        }
        return true;
    }

    /**
     * Futures come back in the same order as the runnables, so index k of the result belongs to
     * index k of the input.
     */
    public static List<Future> submitAll(List<Runnable> list) {
        ExecutorService cpuExecutor = DownloadManager.getCpuExecutor();
        List<Future> arrayList = new ArrayList<>(list.size());
        for (Runnable runnable : list) {
            arrayList.add(cpuExecutor.submit(runnable));
        }
        return arrayList;
    }

    /**
     * Blocks until every callable has finished and discards the results; with no executor it
     * returns at once, and InterruptedException goes to the caller.
     */
    public static void invokeAllTasks(List<Callable<Object>> list) throws InterruptedException {
        ExecutorService cpuExecutor = DownloadManager.getCpuExecutor();
        if (cpuExecutor != null) {
            cpuExecutor.invokeAll(list);
        }
    }

    public DownloadQueueManager() {
        taskQueue2 = new DownloadTaskManager2();
    }

    @Override
    protected DownloadTask createWorker(int i) {
        if (taskQueue2 == null) {
            return null;
        }
        return taskQueue2.removeTask(i);
    }

    @Override
    public void onTaskSizeChanged(int i, long j) {
        if (taskQueue2 == null) {
            return;
        }
        // Passes the new long value for the task id through to the queue's progress record.
        taskQueue2.setTaskProgress(i, j);
    }

    @Override
    public void removeTaskState(int i) {
        if (taskQueue2 == null) {
            return;
        }
        // Cancels the id in the shared queue; removeTaskState is also reached from isTaskActive.
        taskQueue2.cancelTask(i);
    }

    /**
     * Lets a caller run one still-waiting job itself. Example: list [f1, f2, f3] with f1 already
     * running and f2 still queued, so f2 is pulled out of the executor queue, the list becomes
     * [f1, f3], and f2 is returned. Returns null for an empty list, an executor that is not a
     * ThreadPoolExecutor, an empty queue, no match, or any throwable.
     */
    public static Runnable removeQueuedTask(List<Future> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        try {
            ExecutorService cpuExecutor = DownloadManager.getCpuExecutor();
            if (!(cpuExecutor instanceof ThreadPoolExecutor)) {
                return null;
            }
            Queue<Runnable> queue = ((ThreadPoolExecutor) cpuExecutor).getQueue();
            if (queue == null || queue.isEmpty()) {
                return null;
            }
            Runnable matchedTask = null;
            for (Future future : list) {
                // ThreadPoolExecutor.submit returns a FutureTask, which is a Runnable, and
                // queue.remove succeeds only while no worker thread has taken it.
                if (future instanceof Runnable && queue.remove(future)) {
                    matchedTask = (Runnable) future;
                    break;
                }
            }
            if (matchedTask != null) {
                // Removing it from the caller's list as well stops the same job from being matched
                // again on a later call.
                list.remove(matchedTask);
                return matchedTask;
            }
            return null;
        } catch (Throwable th) {
            DownloadLogger.warn(decodeLogText("").intern(), decodeLogText("").intern() + th.toString());
            return null;
        }
    }

    @Override
    public List<Integer> getAllTaskIds() {
        return taskQueue2.getTaskIds();
    }

    /**
     * Maps each char by its index mod 4: positions 0 to 2 are XORed with three constants and
     * position 3 is bitwise inverted. The cast to char keeps only the low 16 bits.
     */
    private static String decodeLogText(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x45d3c));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x5880b9a1));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0xba70231e));
                        break;
                    }
                default:
                    {
                        builder.append((char) ~cs[i]);
                        break;
                    }
            }
        }
        return builder.toString();
    }
}
