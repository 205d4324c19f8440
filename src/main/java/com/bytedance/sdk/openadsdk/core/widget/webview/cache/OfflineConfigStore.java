/*
 * Keeps one parsed ResourceBundle in a static field and moves it to and from a single fixed-name
 * file in ResourceCacheManager.getCacheDir3(). loadConfig reads that file whole and parses it as
 * JSON into the field. saveConfig serializes the field, writes it to a temporary sibling file and
 * renames that onto the target. clearCache deletes the target file and one file per item, then
 * drops the field. findItem and isNewerVersion read the field through the synchronized getConfig,
 * and setConfig replaces it only with a non-null, valid bundle.
 */
package com.bytedance.sdk.openadsdk.core.widget.webview.cache;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.data.ResourceBundle;
import com.bytedance.sdk.openadsdk.utils.HashUtils;
import com.bytedance.sdk.openadsdk.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Web资源静态配置管理类
 */
public class OfflineConfigStore {
    //缓存资源配置
    private static ResourceBundle config;

    public static void clearCache() {
        ResourceBundle config = getConfig();
        if (config == null) {
            return;
        }
        File parent = ResourceCacheManager.getCacheDir3();

        try {
            // Failures here are swallowed so that the per-item files below are still deleted.
            File singleFile = new File(parent, "".intern());
            singleFile.delete();
        } catch (Throwable e) {
        }

        if (config.getItems() != null) {
            for (ResourceBundle.ResourceItem item : config.getItems()) {
                try {
                    // Each item's file is named by HashUtils.md5 of its key, so an item with a
                    // null or failing key is skipped and the loop goes on.
                    String name = HashUtils.md5(item.getKey());
                    File subFile = new File(parent, name);
                    subFile.delete();
                } catch (Throwable e) {
                }
            }
        }
        // With the field null, findItem returns null and isNewerVersion returns true for any
        // version until loadConfig or setConfig fills it again.
        OfflineConfigStore.config = null;
    }

    /**
     * 加载解析原始json配置文件
     */
    public static void loadConfig() {
        FileInputStream fis = null;
        try {
            File parent = ResourceCacheManager.getCacheDir3();
            File singleFile = new File(parent, "".intern());
            // length() is 0 for a missing file, so the first test already rejects a file that does
            // not exist.
            Long fileSize = singleFile.length();
            if (fileSize <= 0 || !singleFile.exists() || !singleFile.isFile()) {
                LogUtils.debug(("".intern()), ("".intern()));
                return;
            }
            // The buffer is sized to the file length, and intValue() would truncate a size above
            // Integer.MAX_VALUE.
            byte[] buffer = new byte[fileSize.intValue()];
            fis = new FileInputStream(singleFile);
            fis.read(buffer);
            String json = new String(buffer, ("".intern()));
            ResourceBundle bundle = ResourceBundle.fromJson(new JSONObject(json));
            if (bundle != null) {
                // Only a non-null result replaces the field; unlike setConfig, isValid() is not
                // checked here.
                config = bundle;
                LogUtils.debug(("".intern()), ("".intern()) + config.getTitle());
            }
        } catch (Throwable e) {
            LogUtils.error(("".intern()), ("".intern()), e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static ResourceBundle.ResourceItem findItem(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (getConfig() == null || getConfig().getItems() == null) {
            return null;
        }
        // Items are searched only when the bundle is valid; the scan is linear, skips null keys
        // and returns the first exact match.
        if (getConfig().isValid()) {
            for (ResourceBundle.ResourceItem i : getConfig().getItems()) {
                if (i.getKey() != null) {
                    if (i.getKey().equals(key)) {
                        return i;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 判断是否是新版本配置
     */
    public static boolean isNewerVersion(String v) {
        try {
            // With no local config or no local title, any candidate counts as newer.
            if (getConfig() == null || TextUtils.isEmpty(getConfig().getTitle())) {
                return true;
            }
            if (TextUtils.isEmpty(v)) {
                return false;
            }
            String localVersion = getConfig().getTitle();
            String newVersion = v;
            // Both versions are split on the same separator and compared segment by segment.
            String[] newArray = newVersion.split(("".intern()));
            String[] localArray = localVersion.split(("".intern()));

            int count = Math.min(newArray.length, localArray.length);
            for (int i = 0; i < count; i++) {
                String valueNew = newArray[i];
                String valueLocal = localArray[i];

                // A segment with more characters wins, so "10" beats "9" without numeric parsing;
                // segments of equal length fall through to a lexicographic compare.
                int diff = valueNew.length() - valueLocal.length();
                if (diff != 0) {
                    return diff > 0;
                }
                diff = valueNew.compareTo(valueLocal);
                if (diff > 0) {
                    return true;
                }
                else if (diff < 0) {
                    return false;
                }
                // When every shared segment matches, the longer version wins, e.g. segments
                // [1,2,0] beat [1,2]; equal versions return false.
                if (i == count - 1) {
                    return newArray.length > localArray.length;
                }
            }
        } catch (Throwable e) {
        }
        // Reached after any exception too, so a version that fails to compare is treated as not
        // newer.
        return false;
    }

    public synchronized static void setConfig(ResourceBundle bundle) {
        // A null or invalid bundle is ignored and the previous config stays in place.
        if (bundle != null && bundle.isValid()) {
            config = bundle;
        }
    }

    /**
     * 静态配置信息存储
     */
    public static void saveConfig() {
        if (config == null) {
            LogUtils.debug(("").intern(), ("".intern()));
            return;
        }
        String json = config.toJson();
        if (TextUtils.isEmpty(json)) {
            LogUtils.debug(("".intern()), ("".intern()));
            return;
        }
        File parent = ResourceCacheManager.getCacheDir3();
        File singleFile = new File(parent, "".intern());
        // The temporary path is the target path with a suffix appended, in the same directory.
        File tempFile = new File(singleFile + "".intern());
        if (tempFile.exists()) {
            tempFile.delete();
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(tempFile);
            fileOutputStream.write(json.getBytes(("".intern())));
            // The old file is deleted only after the write succeeds, so a write that throws leaves
            // the previous file untouched.
            if (singleFile.exists()) {
                singleFile.delete();
            }
            tempFile.renameTo(singleFile);
        } catch (Throwable e) {
            LogUtils.error(("".intern()), ("".intern()), e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public synchronized static ResourceBundle getConfig() {
        return config;
    }
}
