/*
 * Process-wide registry, reached through getInstance, that holds StatusListener objects keyed by a
 * string, a per-key count lookup and the time of the last storage cleanup. CleanupTask stamps and
 * reads that time to space out cleanups. DownloadSpaceCheckTask registers a listener here when
 * space stays short. The static helpers delete a task's downloaded file, guarded by a per-task
 * setting that must be non-zero.
 */
package com.umeng.download.pro;

import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallbackRegistry {

    /**
     * A plain HashMap, not thread-safe like the listener map; getCount recreates it when null.
     */
    private HashMap<String, Integer> counts;
    private List<String> keys;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private volatile static CallbackRegistry instance;
    /**
     * A later put under the same key replaces the earlier listener.
     */
    private ConcurrentHashMap<String, StatusListener> listeners;
    //上一次清理时间
    private long lastTime = 0;

    public CallbackRegistry() {
        this.listeners = new ConcurrentHashMap<>();
        counts = new HashMap<>();
        keys = new CopyOnWriteArrayList<>();
    }

    /**
     * 获取单例
     */
    public static CallbackRegistry getInstance() {
        // The unlocked first check keeps later calls lock-free; the second check inside the lock
        // stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (CallbackRegistry.class) {
                if (instance == null) {
                    instance = new CallbackRegistry();
                }
            }

        }
        return instance;
    }


    /**
     * 删除下载文件，开关关闭时不处理
     */
    public static void deleteDownloadFile(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return;
        }
        SettingsProvider ide = SettingsProvider.get(downloadInfo.getId());
        // A setting of 0, which is also the default when unset, turns deletion off.
        if (ide.getInt(decode("").intern(), 0) == 0) {
            return;
        }
        try {
            String path = downloadInfo.getSavePath() + File.separator + downloadInfo.getName();
            if (TextUtils.isEmpty(path)) {
                return;
            }
            File saveFile = new File(path);
            // Only regular files are deleted; a directory at this path is left alone.
            if (saveFile.isFile() && saveFile.exists()) {
                saveFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据任务删除下载文件
     *
     * @param packageInfo
     */
    public static void deleteFileForTask(SessionInfo2 packageInfo) {
        // A start time of 0 or less skips the lookup. The value of getSourceType is used as the
        // download task id.
        if (packageInfo != null && packageInfo.getStartTime() > 0) {
            DownloadInfo downloadInfo = com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(AdConfig.getContext()).getTaskInfo(packageInfo.getSourceType());
            if (downloadInfo == null) {
                return;
            }
            deleteDownloadFile(downloadInfo);
        }
    }

    /**
     * 移除监听
     */
    public void removeListener(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            listeners.remove(packageName);
        }
    }

    /**
     * 获取计数
     */
    public int getCount(String sdkappid) {
        if (TextUtils.isEmpty(sdkappid)) {
            return 0;
        }
        if (counts == null) {
            counts = new HashMap<>();
        }
        // An unknown key gives 0 rather than a null Integer, which would fail on unboxing.
        return counts.containsKey(sdkappid) ? counts.get(sdkappid) : 0;

    }

    /**
     * 添加接口监听
     *
     * @param packageName
     * @param listener
     */
    public void addListener(String packageName, StatusListener listener) {
        if (!TextUtils.isEmpty(packageName)) {
            listeners.put(packageName, listener);
        }
    }

    /**
     * CleanupTask.check calls this before it starts cleaning, so a cleanup in progress already
     * counts toward the next interval check.
     */
    void updateLastTime() {
        lastTime = System.currentTimeMillis();
    }

    long getLastTime() {
        return lastTime;
    }

    // 解码字符串
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x3c75e));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x5848e6e3));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0x10046d8e));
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
