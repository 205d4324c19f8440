/*
 * Static entry point for the web resource cache, delegating to WebCacheManager for per-ad and
 * per-URL entries, ResourceCacheManager for the offline config and its validity, and
 * WebResourceCache for persisting entries. An ad lookup stamps the found entry with the current
 * time and schedules a background save, so callers get the entry at once while the write happens
 * later under a shared lock. loadCachedResponse serves a local file only when the cache is marked
 * valid and the file's MD5 still matches the config. Calling init first starts
 * ResourceCacheManager's background load.
 */
package com.bytedance.sdk.openadsdk.core.widget.webview.cache;

import android.webkit.WebResourceResponse;

import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.core.data.ResourceBundle;
import com.bytedance.sdk.openadsdk.core.data.TrackingEvent;
import com.bytedance.sdk.openadsdk.task.TaskScheduler;
import com.bytedance.sdk.openadsdk.utils.FileUtils;
import com.bytedance.sdk.openadsdk.utils.HashUtils;
import com.bytedance.sdk.openadsdk.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Set;

/**
 * 资源缓存
 */
public class ResourceCache {

    /**
     * Serializes the background saves scheduled by saveResourceAsync so WebResourceCache.saveEntry
     * calls from this class never overlap.
     */
    static Object lock = new Object();

    /**
     * Called only for side effects: constructing ResourceCacheManager schedules the config load,
     * validation and first sync, so calling this early gives isCacheValid a chance to turn true
     * before lookups.
     */
    public static void init() {
        ResourceCacheManager.getInstance();
        WebCacheManager.getInstance();
    }

    /**
     * 广告是否缓存
     */
    public static TrackingEvent getAndTouchResource(AdInfo adInfo) {
        // Returns null without touching anything when the ad or its extra info is absent.
        if (adInfo == null || adInfo.getExtraInfo() == null) {
            return null;
        }
        String creativeId = adInfo.getExtraInfo().getKey();
        TrackingEvent entry = WebCacheManager.getInstance().findEntry(creativeId);

        if (entry != null) {
            // Overwrites the duration field with the current time as an access stamp; the returned
            // entry already carries it, while persistence happens later.
            entry.setDuration(System.currentTimeMillis());
            saveResourceAsync(entry);
        }
        return entry;
    }

    /**
     * 获取资源
     */
    public static TrackingEvent getResource(String httpUrl) {
        return WebCacheManager.getInstance().findEntry(httpUrl);
    }

    /**
     * 放置资源
     */
    public static void putResource(AdInfo adInfo) {
        WebCacheManager.getInstance().cacheAd(adInfo);
    }

    /**
     * 保存资源
     */
    private static void saveResourceAsync(final TrackingEvent event) {
        // Queued on TaskScheduler with argument 10; the save runs off the caller's thread and
        // holds lock so saves do not interleave.
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    WebResourceCache.getInstance().saveEntry(event);
                }
            }

            private String decode(String s) {
                StringBuilder builder = new StringBuilder();
                char[] cs = s.toCharArray();
                for (int i = 0; i < cs.length; i++) {
                    switch (i % 4) {
                        case 0:
                            {
                                builder.append((char) (cs[i] ^ 0x2af99));
                                break;
                            }
                        case 1:
                            {
                                builder.append((char) (cs[i] ^ 0x56bdc9a3));
                                break;
                            }
                        case 2:
                            {
                                builder.append((char) (cs[i] ^ 0xadb15ca4));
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
     * 获取全量
     */
    public static Set<String> getCachedKeys(String key) {
        return WebCacheManager.getInstance().findUrls(key);
    }

    /**
     * 获取缓存配置
     */
    public static ResourceBundle getCacheConfig() {
        return ResourceCacheManager.getInstance().getConfig();
    }

    /**
     * 缓存是否有效
     */
    public static boolean isCacheValid() {
        return ResourceCacheManager.getInstance().isCacheValid();
    }

    /**
     * 清除缓存
     */
    public static void clearCache() {
        // Clears the stored config before deleting files, and swallows any Throwable so callers
        // never see a failure here.
        try {
            OfflineConfigStore.clearCache();
            File cacheDir = ResourceCacheManager.getCacheDir3();
            if (cacheDir != null && cacheDir.exists()) {
                // 优先删除上级目录
                if (cacheDir.getParentFile() != null) {
                    FileUtils.delete(cacheDir.getParentFile());
                } else {
                    FileUtils.delete(cacheDir);
                }

            }
        } catch (Throwable ex) {
        }
    }

    /**
     * 加载缓存
     */
    public static WebResourceResponse loadCachedResponse(String url, ResponseSource.MimeProvider mimeProvider) {
        File cacheFile = null;
        // Only the first item whose key equals url is examined; if its hash differs from the
        // file's current MD5, or the cache is invalid, nothing is served and null is returned.
        if (isCacheValid()) {
            ResourceBundle bundle = getCacheConfig();
            for (ResourceBundle.ResourceItem item : bundle.getItems()) {
                if (item.getKey() != null && item.getKey().equals(url)) {
                    // The file name is the MD5 of the URL, the same naming ResourceCacheManager
                    // uses when downloading.
                    String fileName = HashUtils.md5(item.getKey());
                    File file = new File(ResourceCacheManager.getCacheDir3(), fileName);
                    String md5 = HashUtils.fileMd5(file);
                    if (item.getValue() != null && item.getValue().equals(md5)) {
                        cacheFile = file;
                    }
                    break;
                }
            }
        }
        if (cacheFile != null) {
            try {
                // Opening the stream can fail if the file vanished after hashing; that case is
                // logged as a warning and falls through to null.
                return new WebResourceResponse(mimeProvider.getMimeType(), decode("").intern(), new FileInputStream(cacheFile));
            } catch (
                    Throwable e
            ) {
                LogUtils.warn(decode("").intern(), decode("").intern(), e);
            }
        }
        return null;
    }

    /**
     * 获取缓存标
     */
    public static String getCacheTag() {
        // The tag is whatever WebResourceCache.getCreateSql returns.
        return WebResourceCache.getCreateSql();
    }

    /**
     * Maps each char by its index modulo 4, XOR with one of three constants for the first three
     * positions, bitwise complement for the fourth, and the cast keeps only the low 16 bits.
     */
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x4867b));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x588ee4a0));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0xedc16a9f));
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
