/*
 * Exposes a process-wide download facade that hands each call to the download core. List and batch
 * operations go to the service from DownloadCenter.getService(). Per-task operations look up the
 * client for a task id through DownloadCenter.getInstance().getDownloadClient(id) and pass the
 * same id on. The single instance is created lazily by getInstance or by init. getInstance has to
 * run before builders are used, because only the call that creates the instance stores the
 * application Context in DownloadManager.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import com.umeng.download.pro.DownloadInfo;
import com.umeng.download.pro.DownloadListener;
import com.umeng.download.pro.DownloadMode;
import com.umeng.download.pro.DownloadRequest2;
import com.umeng.download.pro.DownloadStatusListener2;
import com.umeng.download.pro.DownloadUtils;
import com.umeng.download.pro.DownloadHandler;

import java.util.List;

public class DownloadManager2 {

    /**
     * Volatile so that the unsynchronized first check in getInstance sees a fully built instance
     * published by another thread.
     */
    private static volatile DownloadManager2 instance = null;

    private DownloadManager2() {
    }

    /**
     * Unlike the private no-argument constructor, this one applies the configuration to
     * DownloadManager while it builds the instance.
     */
    DownloadManager2(DownloadConfig config) {
        DownloadManager.init(config);
    }

    /**
     * Synchronized on the class, the same lock getInstance takes, so the two cannot both create an
     * instance. A null config is ignored. The first call takes the instance from
     * config.createTaskBuilder(), and later calls only reapply the config through
     * DownloadManager.init.
     */
    public static synchronized void init(DownloadConfig config) {
        if (config == null) {
            return;
        }

        if (DownloadManager2.instance == null) {
            DownloadManager2.instance = config.createTaskBuilder();
        } else {
            DownloadManager.init(config);
        }
    }

    /**
     * Double-checked locking: only the thread that actually creates the instance stores its
     * context, so the Context passed on any later call is ignored.
     */
    public static DownloadManager2 getInstance(Context context) {
        if (DownloadManager2.instance == null) {
            synchronized (DownloadManager2.class) {
                if (DownloadManager2.instance == null) {
                    DownloadManager.setContext(context);
                    DownloadManager2.instance = new DownloadManager2();
                }
            }
        }

        return DownloadManager2.instance;
    }

    /**
     * Calls getInstance first so the context is registered before the caller configures the
     * returned request; each call returns a new DownloadRequest2.
     */
    public static DownloadRequest2 newTaskBuilder(Context context) {
        DownloadManager2.getInstance(context);
        return new DownloadRequest2();
    }

    public void pauseTasks(List<String> urls) {
        DownloadCenter.getService().pauseDownloads(urls);
    }

    public void resumeTasks(List<String> urls) {
        DownloadCenter.getService().resumeDownloads(urls);
    }

    /**
     * Each of these four lookups maps to a fixed service query whatever its name suggests: dir
     * goes to successful downloads, url to downloads by url, path to failed downloads and name to
     * unfinished downloads.
     */
    public List<DownloadInfo> getTasksByDir(String dir) {
        return DownloadCenter.getService().getSuccessfulDownloads(dir);
    }

    public List<DownloadInfo> getTasksByUrl(String url) {
        return DownloadCenter.getService().getDownloadsByUrl(url);
    }

    public List<DownloadInfo> getTasksByPath(String path) {
        return DownloadCenter.getService().getFailedDownloads(path);
    }

    public List<DownloadInfo> getTasksByName(String name) {
        return DownloadCenter.getService().getUnfinishedDownloads(name);
    }

    public DownloadHandler getTaskStats(int id) {
        return DownloadCenter.getInstance().getDownloadClient(id).getDownloadHandler(id);
    }

    public DownloadStatusListener2 getTaskDetail(int id) {
        return DownloadCenter.getInstance().getDownloadClient(id).getStatusListener(id);
    }

    public void pauseTask(int id) {
        DownloadCenter.getInstance().getDownloadClient(id).pause(id);
    }

    /**
     * Makes no resume call on the client; it only turns on auto-resume for the task through
     * setTaskOption(id, true).
     */
    public void resumeTask(int id) {
        this.setTaskOption(id, true);
    }

    /** Runs a failed or canceled task again (how the notification and retry code use it). */
    public void cancelTask(int id) {
        // Calls restart on the task's client, the same call that restartTask makes.
        DownloadCenter.getInstance().getDownloadClient(id).restart(id);
    }

    public void clearTaskData(int id) {
        DownloadCenter.getInstance().getDownloadClient(id).deleteDownload(id, true);
    }

    public void restartTask(int id) {
        DownloadCenter.getInstance().getDownloadClient(id).restart(id);
    }

    public void setTaskOption(int id, boolean enabled) {
        DownloadCenter.getInstance().getDownloadClient(id).setAutoResume(id, enabled);
    }

    /**
     * When DownloadUtils.hasFlag reports the flag for that constant, the query runs while holding
     * this instance's monitor, so it is serialized with other callers that lock the facade.
     * Otherwise it runs unlocked and returns the same client answer.
     */
    public boolean isTaskRunning(int id) {
        if (DownloadUtils.hasFlag(4194304)) {
            synchronized (this) {
                return DownloadCenter.getInstance().getDownloadClient(id).isDownloading(id);
            }
        }
        return DownloadCenter.getInstance().getDownloadClient(id).isDownloading(id);
    }

    public boolean isStarted(int id) {
        return DownloadCenter.getInstance().getDownloadClient(id).isDownloadStarted(id);
    }

    public boolean isPaused(int id) {
        // The paused state reported here is the client's canResume answer for the id.
        return DownloadCenter.getInstance().getDownloadClient(id).canResume(id);
    }

    public boolean addTask(DownloadInfo info) {
        return DownloadCenter.getService().saveDownloadInfo(info);
    }

    public DownloadInfo findTaskInfo(String url, String savePath) {
        return DownloadCenter.getService().findDownloadInfo(url, savePath);
    }

    public void setGlobalConfig(DownloadStatusListener listener) {
        DownloadManager.setNetworkState(listener);
    }

    public int getTaskState(int id) {
        return DownloadCenter.getInstance().getDownloadClient(id).getStatus(id);
    }

    public void pauseAll() {
        DownloadCenter.getService().pauseAll();
    }

    public DownloadStatusListener getGlobalConfig() {
        return DownloadManager.getNetworkState();
    }

    @Deprecated
    public void addListener(int id, DownloadListener listener) {
        // Null listeners are ignored. The listener's hashCode is the key passed to the client, so
        // two listeners with equal hash codes share a key.
        if (listener == null) {
            return;
        }

        DownloadCenter.getInstance().getDownloadClient(id).addDownloadListener(id, listener.hashCode(), listener, DownloadMode.PRIMARY, true, false);
    }

    @Deprecated
    public void startWithoutListener(int id) {
        // Registers in primary mode with key 0 and a null listener, using the same true and false
        // flags as addListener.
        DownloadCenter.getInstance().getDownloadClient(id).addDownloadListener(id, 0, null, DownloadMode.PRIMARY, true, false);
    }

    @Deprecated
    public void addListenerWithOption(int id, DownloadListener listener, boolean option) {
        if (listener == null) {
            return;
        }

        // Same as addListener, except that the caller's option replaces the final false argument.
        DownloadCenter.getInstance().getDownloadClient(id).addDownloadListener(id, listener.hashCode(), listener, DownloadMode.PRIMARY, true, option);
    }

    public DownloadInfo getTaskInfo(int id) {
        return DownloadCenter.getInstance().getDownloadClient(id).getDownloadInfo(id);
    }

    public List<DownloadInfo> getPendingIds(String mimeType) {
        // Runs the same service query as getTasksByName, with the argument passed as the filter.
        return DownloadCenter.getService().getUnfinishedDownloads(mimeType);
    }

    /** Resumes a paused task (how the notification code uses it). */
    public DownloadInfo deleteTask(int id) {
        // The info is read before restart, so the caller gets the record as it stood before the
        // client restarted the task.
        DownloadInfo info = DownloadCenter.getInstance().getDownloadClient(id).getDownloadInfo(id);
        DownloadCenter.getInstance().getDownloadClient(id).restart(id);
        return info;
    }

    // XOR-based decoder for obfuscated string constants
    private static String decode(String input) {
        StringBuilder output = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    output.append((char) (chars[i] ^ 0x1fbd0));
                    break;
                case 1:
                    output.append((char) (chars[i] ^ 0x5682b122));
                    break;
                case 2:
                    output.append((char) (chars[i] ^ 0xdd1e259e));
                    break;
                default:
                    output.append((char) ~chars[i]);
                    break;
            }
        }
        return output.toString();
    }
}
