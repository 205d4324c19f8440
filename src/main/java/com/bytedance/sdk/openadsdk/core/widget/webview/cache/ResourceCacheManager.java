/*
 * Keeps a local set of web offline resources in step with the remote config and reports whether
 * the files on disk match it. Construction schedules a background pass that loads the stored
 * config, lifts the initializing block, validates files and runs one update. updateCache diffs
 * remote against stored items, downloads new or changed ones one at a time into a directory of
 * MD5-named files, deletes dropped ones, then saves the new config and revalidates. The
 * initializing and syncing flags reject updates that arrive too early or overlap a run, while
 * pendingUpdates and lastSyncTime decide whether a follow-up run starts.
 */
package com.bytedance.sdk.openadsdk.core.widget.webview.cache;

import android.os.Environment;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.ErrorCodes;
import com.bytedance.sdk.openadsdk.core.data.ResourceBundle;
import com.bytedance.sdk.openadsdk.event.EventReporter;
import com.bytedance.sdk.openadsdk.event.report.BaseReport;
import com.bytedance.sdk.openadsdk.image.ConfigManager;
import com.bytedance.sdk.openadsdk.task.TaskScheduler;
import com.bytedance.sdk.openadsdk.utils.HashUtils;
import com.bytedance.sdk.openadsdk.utils.LogUtils;
import com.umeng.download.pro.FileDownloadRequest;
import com.umeng.download.pro.ResponseFuture;
import com.umeng.download.pro.HttpResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 单例模式，服务端远程配置化
 */
class ResourceCacheManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile ResourceCacheManager instance;
    /**
     * Set lazily by getCacheDir3; stays null if creation threw, so the next call tries again.
     */
    private static File cacheDir;

    /**
     * True from construction until the background load finishes; updateCache returns at once while
     * set and does not count the request.
     */
    private AtomicBoolean initializing = new AtomicBoolean(true);
    /**
     * Set for the length of one updateCache run and cleared on every exit path, including the
     * catch block.
     */
    private AtomicBoolean syncing = new AtomicBoolean(false);
    /**
     * Written only by validateCache; stays false until a pass finds every file present with a
     * matching hash, and keeps its old value when no usable config exists.
     */
    private boolean cacheValid = false;
    /**
     * Counts updateCache(true) calls rejected because a sync was running; consumed by
     * scheduleUpdateIfDue.
     */
    private AtomicInteger pendingUpdates = new AtomicInteger(0);
    /**
     * Zero until a run either finds the config current or finishes saving a new one.
     */
    private AtomicLong lastSyncTime = new AtomicLong();

    /**
     * So the first getInstance call also starts the background load and sync.
     */
    private ResourceCacheManager() {
        initAsync();
    }

    public static ResourceCacheManager getInstance() {
        if (instance == null) {
            synchronized (ResourceCacheManager.class) {
                if (instance == null) {
                    instance = new ResourceCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取配置
     */
    public ResourceBundle getConfig() {
        return OfflineConfigStore.getConfig();
    }

    /**
     * 异步初始化
     */
    private void initAsync() {
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                // Loading comes before clearing initializing so updates see the stored config, and
                // validation comes before forceUpdate so cacheValid reflects disk even if the
                // update bails out.
                OfflineConfigStore.loadConfig();
                initializing.set(false);
                validateCache();
                forceUpdate();
            }

            private String decode(String s) {
                StringBuilder builder = new StringBuilder();
                char[] cs = s.toCharArray();
                for (int i = 0; i < cs.length; i++) {
                    switch (i % 4) {
                        case 0:
                            {
                                builder.append((char) (cs[i] ^ 0x3cdf3));
                                break;
                            }
                        case 1:
                            {
                                builder.append((char) (cs[i] ^ 0x5849c43a));
                                break;
                            }
                        case 2:
                            {
                                builder.append((char) (cs[i] ^ 0x1175f10f));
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
        }, 10);
    }

    /**
     * 强制更新
     */
    public void forceUpdate() {
        // Passes false, so a call made during a running sync is dropped rather than counted.
        updateCache(false);
    }

    /**
     * 更新缓存
     */
    public void updateCache(boolean isUpload) {
        if (initializing.get()) {
            LogUtils.debug(decode("").intern(), decode("").intern());
            //初始化中则忽略
            return;
        }
        try {
            // Example: updateCache(true) during a sync raises pendingUpdates from 0 to 1, while
            // updateCache(false) just returns.
            if (syncing.get()) {
                LogUtils.debug(decode("").intern(), decode("").intern() + isUpload);
                if (isUpload) {
                    pendingUpdates.getAndIncrement();
                }
                return;
            }
            syncing.set(true);
            ResourceBundle newConfig = AppContext2.getAdConfigManager().getWebOfflineConfig();
            ResourceBundle existConfig = OfflineConfigStore.getConfig();
            // A missing or invalid remote config reports status 109 and leaves stored config and
            // files untouched.
            if (newConfig == null || !newConfig.isValid()) {
                syncing.set(false);
                reportEvent(109);
                LogUtils.debug(decode("").intern(), decode("").intern());
                return;
            }
            // When isNewerVersion says the remote title is not newer, only the sync time is
            // refreshed and no files change.
            if (!OfflineConfigStore.isNewerVersion(newConfig.getTitle())) {
                syncing.set(false);
                lastSyncTime.set(System.currentTimeMillis());
                LogUtils.debug(decode("").intern(), decode("").intern());
                return;
            }

            List<ResourceBundle.ResourceItem> deletes = new ArrayList<>();           //待删除
            List<ResourceBundle.ResourceItem> downloadTemp = new ArrayList<>();      //待下载

            //获取本地和服务器配置差异
            if (existConfig == null || existConfig.getItems().isEmpty()) {
                downloadTemp.addAll(newConfig.getItems());
                LogUtils.debug(decode("").intern(), decode("").intern());
            } else {
                if (newConfig.getItems().isEmpty()) {
                    deletes.addAll(existConfig.getItems());
                    LogUtils.debug(decode("").intern(), decode("").intern());
                } else {
                    //添加差异
                    for (ResourceBundle.ResourceItem item : newConfig.getItems()) {
                        if (!existConfig.getItems().contains(item)) {
                            downloadTemp.add(item);
                            continue;
                        }
                        // A matching stored item with a different value is fetched again; a null
                        // remote value skips that check, so the item is kept as is.
                        ResourceBundle.ResourceItem exist = OfflineConfigStore.findItem(item.getKey());
                        //更新逻辑
                        if (exist != null && item.getValue() != null) {
                            if (!item.getValue().equals(exist.getValue())) {
                                downloadTemp.add(item);
                            }
                        }
                    }

                    //删除差异
                    for (ResourceBundle.ResourceItem item : existConfig.getItems()) {
                        if (!newConfig.getItems().contains(item)) {
                            deletes.add(item);
                        }
                    }
                    LogUtils.debug(decode("").intern(), decode("").intern());
                }
            }

            //处理下载
            for (ResourceBundle.ResourceItem item : downloadTemp) {
                String key = item.getKey();
                String fileName = HashUtils.md5(key);
                File cacheFile = new File(getCacheDir3(), fileName);
                File tempFile = new File(cacheFile + decode("").intern());
                if (cacheFile.exists()) {
                    try {
                        cacheFile.delete();
                    } catch (Throwable ex) {
                    }
                }
                if (tempFile.exists()) {
                    try {
                        tempFile.delete();
                    } catch (Throwable ex) {
                    }
                }

                ResponseFuture<File> listener = ResponseFuture.create();
                // The request targets the final cache path and runs on the shared request queue
                // from ConfigManager.
                new FileDownloadRequest(cacheFile.getAbsolutePath(), key, listener).build(ConfigManager.getInstance(AppContext2.getContext()).getRequestQueue());

                HttpResponse<File> response = null;
                try {
                    response = listener.get();
                } catch (Throwable ex) {
                }

                // One failed download aborts the run: every file in downloadTemp, including ones
                // fetched earlier in this run, is deleted, the old config is kept and revalidated,
                // and lastSyncTime and pendingUpdates are left as they were.
                if (response == null || !response.isSuccess()) {
                    syncing.set(false);
                    deleteFiles(downloadTemp);
                    validateCache();
                    LogUtils.debug(decode("").intern(), decode("").intern());
                    return;
                }
            }
            //处理删除
            for (ResourceBundle.ResourceItem item : deletes) {
                String key = HashUtils.md5(item.getKey());
                File cache = new File(getCacheDir3(), key);
                File temp = new File(cache + decode("").intern());
                if (cache.exists()) {
                    try {
                        cache.delete();
                    } catch (Throwable ex) {
                    }
                }
                if (temp.exists()) {
                    try {
                        temp.delete();
                    } catch (Throwable ex) {
                    }
                }
            }

            //更新配置
            OfflineConfigStore.setConfig(newConfig);
            // The new config is persisted only once the files match it, then validated so
            // cacheValid describes the new set.
            OfflineConfigStore.saveConfig();
            LogUtils.debug(decode("").intern(), decode("").intern() + newConfig.getTitle());
            //验证缓存
            validateCache();
            // syncing is cleared before scheduleUpdateIfDue so a follow-up forceUpdate is not
            // rejected as overlapping.
            syncing.set(false);
            lastSyncTime.set(System.currentTimeMillis());
            scheduleUpdateIfDue();
        } catch (Throwable ex) {
            // Clearing syncing here keeps a thrown exception from blocking every later update;
            // files already changed in this run stay as they are.
            syncing.set(false);
            LogUtils.error(decode("").intern(), decode("").intern(), ex);
        }
    }

    /**
     * 删除文件
     */
    private void deleteFiles(List<ResourceBundle.ResourceItem> deletes) {
        // A null or empty list is a no-op.
        if (deletes == null || deletes.isEmpty()) {
            return;
        }

        for (ResourceBundle.ResourceItem item : deletes) {
            String key = HashUtils.md5(item.getKey());
            File cache = new File(getCacheDir3(), key);
            File temp = new File(cache + decode("").intern());
            if (cache.exists()) {
                try {
                    cache.delete();
                } catch (Throwable ex) {
                }
            }
            if (temp.exists()) {
                try {
                    temp.delete();
                } catch (Throwable ex) {
                }
            }
        }

    }

    /**
     * 验证缓存
     */
    private void validateCache() {
        // One missing file, non-file path, null value or hash mismatch marks the whole cache
        // invalid and clears the stored config; for example, if the second of three files is
        // missing the loop stops there and cacheValid becomes false.
        LogUtils.debug(decode("").intern(), decode("").intern());
        boolean valid = true;
        ResourceBundle bundle = OfflineConfigStore.getConfig();
        if (bundle != null && bundle.isValid()) {
            for (ResourceBundle.ResourceItem item : bundle.getItems()) {
                String key = item.getKey();
                String fileName = HashUtils.md5(key);
                File locFile = new File(getCacheDir3(), fileName);
                String md5 = HashUtils.fileMd5(locFile);

                if (!locFile.exists() || !locFile.isFile() || item.getValue() == null || !item.getValue().equals(md5)) {
                    valid = false;
                    LogUtils.debug(decode("").intern(), decode("").intern() + key + decode("").intern() + locFile.getAbsolutePath());
                    break;
                }
            }

            if (!valid) {
                OfflineConfigStore.clearCache();
            }
        } else {
            // Without a usable config this returns early and cacheValid keeps its previous value.
            LogUtils.debug(decode("").intern(), decode("").intern());
            return;
        }

        LogUtils.debug(decode("").intern(), decode("").intern() + valid);
        cacheValid = valid;
    }

    /**
     * 是否缓存有效
     */
    public boolean isCacheValid() {
        return cacheValid;
    }

    /**
     * 获取缓存目录
     */
    public static File getCacheDir3() {
        // Computed once: the external cache directory is used when the storage state equals the
        // checked value or external storage is not removable, the internal cache directory when
        // that yields null, with two nested subdirectories below it.
        if (cacheDir == null) {
            try {
                File directory = null;
                if (decode("").intern().equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                    directory = AppContext2.getContext().getExternalCacheDir();
                }
                if (directory == null) {
                    directory = AppContext2.getContext().getCacheDir();
                }
                File cacheDir1 = new File(directory, decode("").intern());
                File cacheDir2 = new File(cacheDir1, decode("").intern());
                cacheDir2.mkdirs();
                cacheDir = cacheDir2;
            } catch (Throwable e) {
                LogUtils.warn(decode("").intern(), decode("").intern(), e);
            }
        }
        return cacheDir;
    }


    /**
     * 上报事件
     */
    private void reportEvent(int errCode) {
        // The message comes from ErrorCodes for the same code.
        BaseReport report = BaseReport
                .create()
                .setStatusCode(errCode)
                .setMessage(ErrorCodes.getMessage(errCode));
        EventReporter.getInstance().report(report);
    }

    /**
     * 更新资源
     */
    private void scheduleUpdateIfDue() {
        // Runs another update only if a request was pending and more than 600000 ms (10 minutes)
        // passed since lastSyncTime; the counter resets to 0 either way, so pending requests that
        // miss the time rule are dropped.
        if (pendingUpdates.getAndSet(0) > 0 && System.currentTimeMillis() - lastSyncTime.get() > 10 * 60 * 1000) {
            forceUpdate();
        }
    }

    /**
     * Same per-position scheme as in ResourceCache with its own three XOR constants; every fourth
     * char is complemented, and results are cut to 16 bits.
     */
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x54172));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x59fc5ac2));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0x1658e669));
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
