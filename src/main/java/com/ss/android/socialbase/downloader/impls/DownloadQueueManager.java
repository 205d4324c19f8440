package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.umeng.download.pro.sp;
import com.umeng.download.pro.ux;
import com.umeng.download.pro.va;
import com.umeng.download.pro.vb;
import com.umeng.download.pro.we;
import com.umeng.download.pro.wf;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class DownloadQueueManager extends AbstractTaskCache {

    private static wf taskQueue2;

    @Override
    public void onTaskFinished(we downloadTask) {
        if (taskQueue2 == null) {
            return;
        }
        taskQueue2.b(downloadTask);
    }

    @Override
    public void onTaskUpdated(int i, vb downloadRequest) {
        if (downloadRequest == null) {
            return;
        }
        ux.b(decodeLogText("").intern(), decodeLogText("").intern() + i);
        we downloadTask = new we(downloadRequest, handler);
        taskQueue2.a(downloadTask);
    }

    @Override
    public boolean isTaskActive(int i) {
        if (taskQueue2 == null) {
            return false;
        }
        if (!taskQueue2.a(i)) {
            return false;
        }
        va cachedInfo = getCachedInfo(i);
        if (cachedInfo == null) {
            return false;
        }
        if (!sp.b(cachedInfo.q())) {
            removeTaskState(i);
            return false;
        }
        return true;
    }

    public static List<Future> submitAll(List<Runnable> list) {
        ExecutorService cpuExecutor = DownloadManager.getCpuExecutor();
        List<Future> arrayList = new ArrayList<>(list.size());
        for (Runnable runnable : list) {
            arrayList.add(cpuExecutor.submit(runnable));
        }
        return arrayList;
    }

    public static void invokeAllTasks(List<Callable<Object>> list) throws InterruptedException {
        ExecutorService cpuExecutor = DownloadManager.getCpuExecutor();
        if (cpuExecutor != null) {
            cpuExecutor.invokeAll(list);
        }
    }

    public DownloadQueueManager() {
        taskQueue2 = new wf();
    }

    @Override
    protected we createWorker(int i) {
        if (taskQueue2 == null) {
            return null;
        }
        return taskQueue2.b(i);
    }

    @Override
    public void onTaskSizeChanged(int i, long j) {
        if (taskQueue2 == null) {
            return;
        }
        taskQueue2.a(i, j);
    }

    @Override
    public void removeTaskState(int i) {
        if (taskQueue2 == null) {
            return;
        }
        taskQueue2.c(i);
    }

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
                if (future instanceof Runnable && queue.remove(future)) {
                    matchedTask = (Runnable) future;
                    break;
                }
            }
            if (matchedTask != null) {
                list.remove(matchedTask);
                return matchedTask;
            }
            return null;
        } catch (Throwable th) {
            ux.d(decodeLogText("").intern(), decodeLogText("").intern() + th.toString());
            return null;
        }
    }

    @Override
    public List<Integer> getAllTaskIds() {
        return taskQueue2.a();
    }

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
