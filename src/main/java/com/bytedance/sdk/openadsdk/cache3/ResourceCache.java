/*
 * Keeps byte arrays under string keys in two tiers: an in-memory LruCache capped by total byte
 * count, and files in one of two lazily created directories. put reads
 * CacheSettings.useInternalDir and routes to writeInternal or writeExternal. Each of these puts
 * non-GIF data in memory, writes the file through a temporary file that is renamed into place,
 * then asks a CacheCleaner to trim that directory. The read methods check memory first and
 * otherwise read the whole file into a new CacheEntry. A single lazily built instance is shared,
 * and its public instance methods synchronize on it.
 */
package com.bytedance.sdk.openadsdk.cache3;

import android.os.Environment;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.cache.CacheCleaner;
import com.bytedance.sdk.openadsdk.cache.FileCacheCleaner;
import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.utils.FileUtils;
import com.bytedance.sdk.openadsdk.utils.HashUtils;
import com.bytedance.sdk.openadsdk.utils.LogUtils;
import com.umeng.download.pro.CacheDirs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.WeakHashMap;

public class ResourceCache {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed cache.
     */
    private static volatile ResourceCache instance;

    /**
     * Memo of normalized source key to MD5 hash. Weak keys let entries disappear once no caller
     * holds the key string, after which the hash is simply recomputed.
     */
    private WeakHashMap<String, String> keyCache;
    /**
     * Shared by the internal and external paths, so a key written to one directory can be served
     * from memory when read through the other.
     */
    private final LruCache<String, CacheEntry> memoryCache;
    /**
     * Trims the external directory after writeExternal; built with the no-argument constructor.
     */
    private final CacheCleaner defaultDiskCache;
    /**
     * Trims the internal directory after writeInternal, with a 20 * 1024 * 1024 = 20971520 limit
     * passed to its constructor.
     */
    private final CacheCleaner sizeLimitedDiskCache;

    /**
     * Resolved on first use and reused after that; an empty value means resolution has not yet
     * succeeded.
     */
    private static String internalDir;
    private static String externalDir;

    /**
     * Each char is XORed with one of three constants picked by its index modulo 4, and the char
     * cast keeps only the low 16 bits. Every fourth char is bitwise complemented instead.
     */
    private static String decode(String s) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
            case 0:
                sb.append((char) (chars[i] ^ 0x32ffa));
                break;
            case 1:
                sb.append((char) (chars[i] ^ 0x58110555));
                break;
            case 2:
                sb.append((char) (chars[i] ^ 0xec0686a0));
                break;
            default:
                sb.append((char) ~chars[i]);
                break;
            }
        }
        return sb.toString();
    }

    private ResourceCache() {
        this.keyCache = new WeakHashMap<>();
        // The capacity is 5 * 1024 * 1024 = 5242880 units, and sizeOf below makes one unit one
        // byte of data.
        this.memoryCache = new LruCache<String, CacheEntry>(5 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, CacheEntry value) {
                return entrySize(key, value);
            }

            // Charges an entry its data length, so a 2048-byte array uses 2048 of the 5242880. A
            // null or empty array falls back to LruCache's default size of 1, so that no entry
            // costs zero.
            int entrySize(String key, CacheEntry value) {
                int size = 0;
                if (value.data != null) {
                    size += value.data.length;
                }
                if (size == 0) {
                    return super.sizeOf(key, value);
                }
                return size;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, CacheEntry oldValue, CacheEntry newValue) {
                onEntryRemoved(evicted, key, oldValue, newValue);
            }

            // On eviction for space, the evicted entry's array reference is cleared, so a caller
            // still holding that CacheEntry will see data as null. Explicit removal or replacement
            // leaves the array in place.
            protected void onEntryRemoved(boolean evicted, String key, CacheEntry oldValue, CacheEntry newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                if (evicted && oldValue != null) {
                    oldValue.data = null;
                }
            }

            private String decodeCacheString(String s) {
                StringBuilder sb = new StringBuilder();
                char[] chars = s.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                    case 0:
                        sb.append((char) (chars[i] ^ 0x59a1e));
                        break;
                    case 1:
                        sb.append((char) (chars[i] ^ 0x5a19db9e));
                        break;
                    case 2:
                        sb.append((char) (chars[i] ^ 0xd57f663a));
                        break;
                    default:
                        sb.append((char) ~chars[i]);
                        break;
                    }
                }
                return sb.toString();
            }
        };
        this.defaultDiskCache = new FileCacheCleaner();
        this.sizeLimitedDiskCache = new FileCacheCleaner(20 * 1024 * 1024, true);
    }

    /**
     * Lazy singleton with double-checked locking; the lock is taken only while the instance is
     * still null.
     */
    public static ResourceCache getInstance() {
        if (instance == null) {
            synchronized (ResourceCache.class) {
                if (instance == null) {
                    instance = new ResourceCache();
                }
            }
        }
        return instance;
    }

    /**
     * The flag is read on every call, so flipping it later sends new writes to the other
     * directory. Entries already written stay where they are.
     */
    public synchronized void put(String key, byte[] data) {
        LogUtils.debug(decode("").intern(), decode("").intern() + CacheSettings.useInternalDir);
        if (CacheSettings.useInternalDir) {
            writeInternal(key, data);
        } else {
            writeExternal(key, data);
        }
    }

    /**
     * A memory hit returns the same shared CacheEntry object. A miss reads the file from the
     * internal directory, and the result is null for an empty key, a missing file or a failed
     * read.
     */
    public synchronized CacheEntry getInternalEntry(String key) {
        LogUtils.debug(decode("").intern(), decode("").intern() + key);
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        CacheEntry cacheEntry = this.memoryCache.get(key);
        if (cacheEntry != null) {
            return cacheEntry;
        }
        LogUtils.debug(decode("").intern(), decode("").intern() + getInternalDir() + decode("").intern() + key);
        // The file is opened with getInternalDir(), which may create the directory on first use.
        File file = new File(getInternalDir(), key);
        try {
            // Failures here are printed and ignored, so the read still goes ahead.
            FileUtils.updateFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (file.exists()) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                // The buffer is sized from file.length() narrowed to int. buffer.array() returns
                // the whole backing array, whatever the single read call filled.
                ByteBuffer buffer = ByteBuffer.allocate(Long.valueOf(file.length()).intValue());
                fileInputStream.getChannel().read(buffer);
                byte[] data = buffer.array();

                CacheEntry cacheEntryNew = null;
                try {
                    cacheEntryNew = new CacheEntry(data);

                } catch (Throwable t) {
                    if (data != null) {
                        cacheEntryNew = new CacheEntry(data);
                        this.memoryCache.put(key, cacheEntryNew);
                        LogUtils.debug(decode("").intern(), decode("").intern() + key);
                    }
                }
                // On a successful read the fresh entry is returned directly; memoryCache.put in
                // this method sits only inside the catch above.
                if (cacheEntryNew != null) {
                    return cacheEntryNew;
                }
            } catch (Throwable t) {
                LogUtils.error(decode("").intern(), decode("").intern(), t);

            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        LogUtils.debug(decode("").intern(), decode("").intern() + key);
        return null;
    }

    /**
     * A failed resolution leaves an empty string, so the next call tries createCacheDir again
     * instead of keeping the failure.
     */
    public static String getInternalDir() {
        if (TextUtils.isEmpty(internalDir)) {
            internalDir = createCacheDir(decode("").intern());
        }
        return internalDir;
    }

    private static String getExternalDir() {
        if (TextUtils.isEmpty(externalDir)) {
            externalDir = createCacheDir(decode("").intern());
        }
        return externalDir;
    }

    /**
     * Returns an absolute path, or an empty string when uniqueName is empty or when an exception
     * is thrown before a path is set. Exceptions are swallowed, so callers must check for
     * emptiness.
     */
    private static String createCacheDir(String uniqueName) {
        String path = "";
        if (TextUtils.isEmpty(uniqueName)) {
            return path;
        }
        // Storage mode 1 skips the external storage checks and always uses the directory from
        // CacheDirs.getDir.
        if (com.bytedance.sdk.openadsdk.core.AppContext2.getAdConfigManager().getStorageMode() == 1) {
            File file = new File(CacheDirs.getDir(com.bytedance.sdk.openadsdk.core.AppContext2.getContext()), uniqueName);
            file.mkdirs();
            return file.getAbsolutePath();
        }
        boolean useExternal = true;
        // External storage is skipped only when the state comparison fails and the storage is also
        // removable. Non-removable storage is used whatever its state.
        if (!decode("").intern().equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
            useExternal = false;
        }
        File externalCacheDir = null;
        try {
            if (useExternal) {
                LogUtils.debug(decode("").intern(), decode("").intern());
                externalCacheDir = new File(com.bytedance.sdk.openadsdk.core.AppContext2.getContext().getExternalCacheDir(), uniqueName);
                externalCacheDir.mkdirs();
                path = externalCacheDir.getAbsolutePath();
            }
            // new File(...) never returns null, so this fallback runs only when useExternal was
            // false.
            if (externalCacheDir == null) {
                File fallbackDir = new File(CacheDirs.getDir(com.bytedance.sdk.openadsdk.core.AppContext2.getContext()), uniqueName);
                fallbackDir.mkdirs();
                path = fallbackDir.getAbsolutePath();
            }
        } catch (Throwable ignored) {
        }
        return path;
    }

    /**
     * Checks only the chosen directory and never the memory cache. A zero-length file counts as
     * absent.
     */
    public synchronized File getCachedFile(String key, boolean useInternalDir) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        File file;
        if (useInternalDir) {
            file = new File(getInternalDir(), key);
        } else {
            file = new File(getExternalDir(), key);
        }

        if (file.exists() && file.length() > 0) {
            return file;
        }
        return null;
    }

    /**
     * Same lookup as getInternalEntry but for the external directory, without the
     * FileUtils.updateFile step. A read failure is logged and returns null.
     */
    public synchronized CacheEntry getExternalEntry(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        CacheEntry cacheEntry = this.memoryCache.get(key);
        if (cacheEntry != null) {
            return cacheEntry;
        }
        File file = new File(getExternalDir(), key);
        if (file.exists()) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                ByteBuffer buffer = ByteBuffer.allocate(Long.valueOf(file.length()).intValue());
                fileInputStream.getChannel().read(buffer);
                byte[] data = buffer.array();

                CacheEntry cacheEntryNew = null;
                try {
                    cacheEntryNew = new CacheEntry(data);

                } catch (Throwable t) {
                    if (data != null) {
                        cacheEntryNew = new CacheEntry(data);
                        this.memoryCache.put(key, cacheEntryNew);
                    }
                }
                if (cacheEntryNew != null) {
                    return cacheEntryNew;
                }
            } catch (Throwable t) {
                LogUtils.error(decode("").intern(), decode("").intern(), t);
                return null;

            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Memory is refreshed even when the file already exists, because the put happens before the
     * disk check.
     */
    public synchronized void writeInternal(String key, byte[] data) {
        LogUtils.debug(decode("").intern(), decode("").intern() + key);
        if (!TextUtils.isEmpty(key) && data != null) {
            if (!isGif(data)) {
                try {
                    this.memoryCache.put(key, new CacheEntry(data));
                } catch (Throwable t) {
                    LogUtils.error(decode("").intern(), decode("").intern(), t);
                }
            }
            LogUtils.debug(decode("").intern(), decode("").intern() + getInternalDir());
            File file = new File(getInternalDir(), key);
            // A non-empty file already in place is kept, so a second write with different bytes
            // under the same key changes only the memory copy.
            if (file.exists() && file.isFile() && file.length() > 0) {
                LogUtils.debug(decode("").intern(), decode("").intern() + key);
                return;
            }
            // Write to a temporary file first, then move it into place.
            File tempFile = new File(file + decode("").intern());
            // Clears any temporary file left by an earlier failed write before creating a fresh
            // one.
            tempFile.delete();
            FileOutputStream fileOutputStream = null;
            try {
                tempFile.createNewFile();
                fileOutputStream = new FileOutputStream(tempFile);
                fileOutputStream.write(data);
                fileOutputStream.flush();
                LogUtils.debug(decode("").intern(), decode("").intern() + key);
                // The rename happens only when the temporary file holds data, so an empty array
                // never replaces the target.
                if (tempFile.exists() && tempFile.length() > 0) {
                    if (file.exists()) {
                        file.delete();
                    }
                    tempFile.renameTo(file);
                }
                // The trim runs after every successful write, including when the rename above was
                // skipped.
                if (this.sizeLimitedDiskCache != null) {
                    this.sizeLimitedDiskCache.trimCache(file);
                }
            } catch (Throwable t) {
                // On any failure both the temporary file and the target are deleted, so no
                // half-written file is left under the key.
                tempFile.delete();
                file.delete();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Same flow as writeInternal, but for the external directory, with defaultDiskCache doing the
     * trim.
     */
    public synchronized void writeExternal(String key, byte[] data) {
        LogUtils.debug(decode("").intern(), decode("").intern() + key);
        if (!TextUtils.isEmpty(key) && data != null) {
            if (!isGif(data)) {
                try {
                    this.memoryCache.put(key, new CacheEntry(data));
                } catch (Throwable t) {
                    LogUtils.error(decode("").intern(), decode("").intern(), t);
                }
            }
            File file = new File(getExternalDir(), key);
            if (file.exists() && file.isFile() && file.length() > 0) {
                return;
            }
            LogUtils.debug(decode("").intern(), decode("").intern() + file.getPath());
            // Write to a temporary file first, then move it into place.
            File tempFile = new File(file + decode("").intern());
            tempFile.delete();
            FileOutputStream fileOutputStream = null;
            try {
                tempFile.createNewFile();
                fileOutputStream = new FileOutputStream(tempFile);
                fileOutputStream.write(data);
                fileOutputStream.flush();
                if (tempFile.exists() && tempFile.length() > 0) {
                    if (file.exists()) {
                        file.delete();
                    }
                    tempFile.renameTo(file);
                }
                this.defaultDiskCache.trimCache(file);
            } catch (Throwable t) {
                tempFile.delete();
                file.delete();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    // Checks for the "GIF" signature; GIF data is not kept in the memory cache.
    private boolean isGif(byte[] data) {
        // Arrays shorter than three bytes, or null, are treated as not GIF and go into memory.
        return data != null && data.length >= 3 && data[0] == 71 && data[1] == 73 && data[2] == 70;
    }

    /**
     * width, height and scaleType do not affect the result, so the same key gives the same hash at
     * any size. A known prefix is rewritten once with replaceFirst before lookup, so both prefixed
     * and rewritten forms map to one hash.
     */
    public synchronized String getImageCacheKey(String key, int width, int height, ImageView.ScaleType scaleType) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (key.startsWith(decode("").intern())) {
            key = key.replaceFirst(decode("").intern(), decode("").intern());
        }

        String cachedKey = this.keyCache.get(key);
        if (!TextUtils.isEmpty(cachedKey)) {
            return cachedKey;
        }
        // MD5 of the same string is deterministic, so a weakly held entry that was collected and
        // then recomputed gives the same key as before.
        String hashKey = HashUtils.md5(key);
        this.keyCache.put(key, hashKey);
        return hashKey;
    }

    /**
     * Plain holder for cached bytes. The field is package-visible so the LruCache above can
     * measure it and clear it on eviction.
     */
    public static class CacheEntry {
        byte[] data;

        public CacheEntry(byte[] data) {
            this.data = data;
        }

        private static String decodeEntryString(String s) {
            StringBuilder sb = new StringBuilder();
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x3fa06));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x5861e6ed));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0x50877d5c));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
                }
            }
            return sb.toString();
        }
    }
}
