/*
 * Caches downloaded ad resource archives on disk, unpacks them into one folder per play URL hash,
 * and serves their files back to web requests when each file's hash matches the encrypted manifest
 * stored with it. preload downloads an archive through ConfigManager, unzips it on a TaskScheduler
 * task, reads the manifest into the manifests map and reports the outcome to a CacheCallback on
 * the main thread. init must run first: it scans existing folders to fill manifests and then sets
 * ready, and until then isCached answers false and shouldInterceptRequest null. Per-ad timings,
 * in-flight URLs and loaded manifests sit in synchronized collections because download callbacks
 * and worker tasks touch them as well as callers.
 */
package com.bytedance.sdk.openadsdk.core.cache;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.CryptoKeyProvider;
import com.bytedance.sdk.openadsdk.core.PayloadCrypto;
import com.bytedance.sdk.openadsdk.core.SdkConfig;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.image.ConfigManager;
import com.bytedance.sdk.openadsdk.task.TaskScheduler;
import com.bytedance.sdk.openadsdk.utils.FileUtils;
import com.bytedance.sdk.openadsdk.utils.HashUtils;
import com.bytedance.sdk.openadsdk.utils.LogUtils;
import com.bytedance.sdk.openadsdk.utils.MimeUtils;
import com.bytedance.sdk.openadsdk.utils.ZipUtils;
import com.umeng.download.pro.HttpResponse;
import com.umeng.download.pro.RequestException;
import com.umeng.download.pro.ResourceCache;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class WebResourceCache {

    /**
     * Single shared instance, volatile so the double-checked locking in getInstance publishes a
     * fully built object.
     */
    private static volatile WebResourceCache instance;

    /**
     * Absolute path of the base cache folder, computed once by getBaseDir; it stays null if that
     * computation throws, so the next call retries.
     */
    private String cacheDirPath;

    /**
     * Start and end times of the download and unzip per ad, kept from preload until the download
     * finishes or fails and then used to report durations.
     */
    private Map<AdInfo, CacheTiming> timings = Collections.synchronizedMap(new HashMap<AdInfo, CacheTiming>());

    /**
     * Parsed manifests keyed by the name of the folder they were found in, which is the hash of
     * the play URL; each manifest maps a relative file name to that file's expected hash.
     */
    private Map<String, JSONObject> manifests = Collections.synchronizedMap(new HashMap<String, JSONObject>());

    /**
     * Set by init once the startup scan has finished; every lookup is gated on it.
     */
    private AtomicBoolean ready = new AtomicBoolean(false);

    /**
     * Play URLs with a download in flight, so a repeated preload for the same URL returns without
     * doing anything or calling back.
     */
    private Set<String> loadingUrls = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Bound to the main looper so dispatchResult can move callbacks onto the main thread.
     */
    private Handler mainHandler;

    /**
     * Answers from memory and disk only: true needs both a loaded manifest for the URL's hash and
     * the marker entry inside that hash's folder.
     */
    public boolean isCached(AdInfo ad) {
        if (!ready.get()) return false;
        if (ad != null && ad.getPlayInfo() != null && ad.getPlayInfo().getUrl() != null) {
            try {
                // Folder name and manifest key are both the MD5 of the play URL, matching what
                // preload writes.
                String fileName = HashUtils.md5(ad.getPlayInfo().getUrl());
                JSONObject manifest = manifests.get(fileName);
                if (manifest == null) {
                    return false;
                }
                File target = new File(getCacheDir2(), fileName);
                return hasEntries(target);
            } catch (Throwable ignore) {
            }
        }
        return false;
    }

    /**
     * Returns a response reading a cached file, or null whenever anything is missing, not ready or
     * throws. The cache folder is picked by hashing originalUrl, so a hit needs originalUrl to
     * equal a play URL that preload stored; the file inside is found by stripping a prefix derived
     * from replacedUrl off the request URL.
     */
    public WebResourceResponse shouldInterceptRequest(String originalUrl, String replacedUrl, String requestUrl) {
        try {
            if (!ready.get()) return null;

            if (TextUtils.isEmpty(originalUrl) || TextUtils.isEmpty(replacedUrl) || TextUtils.isEmpty(requestUrl)) {
                return null;
            }
            // Reduce the request URL to its first segment, trimming one trailing character if present
            try {
                // The prefix, separator and trailing character all come from decodeString; if
                // either check fails the request URL is used as given.
                if (requestUrl.startsWith(decodeString("").intern())
                        && requestUrl.contains(decodeString("").intern())) {
                    String head = requestUrl.split(decodeString("").intern())[0];
                    try {
                        if (head.endsWith(decodeString("").intern())) {
                            head = head.substring(0, head.length() - 1);
                        }
                    } catch (Throwable ignore) {
                    }
                    requestUrl = head;
                }
            } catch (Throwable ignore) {
            }
            // The mime type is taken from the reduced URL; an unknown type ends the lookup with
            // null.
            String mimeType = MimeUtils.getMimeType(AppContext2.getContext(), requestUrl);
            if (TextUtils.isEmpty(mimeType)) {
                return null;
            }
            String fileName = HashUtils.md5(originalUrl);
            if (TextUtils.isEmpty(fileName)) {
                return null;
            }
            File cacheDir = new File(getCacheDir2(), fileName);
            if (hasEntries(cacheDir)) {
                // Prefix to remove from the request URL, derived from replacedUrl by stripSuffix.
                String suffix = stripSuffix(replacedUrl);
                if (TextUtils.isEmpty(suffix)) {
                    return null;
                }
                String name = requestUrl.replace(suffix, "");
                if (TextUtils.isEmpty(name)) {
                    return null;
                }
                File file = new File(cacheDir, name);
                // Served only when the file's hash equals the manifest entry for that name, so a
                // missing, altered or partly written file falls through to null.
                if (isFileValid(fileName, name, file)) {
                    // The caller receives an open stream on the file; the encoding argument is a
                    // fixed value from decodeString.
                    return new WebResourceResponse(mimeType, decodeString("").intern(), new FileInputStream(file));
                }
            }
        } catch (Throwable e) {
            // Any failure, including opening the stream, is logged and the method returns null.
            LogUtils.error(decodeString("").intern(), decodeString("").intern(), e);
        }
        return null;
    }

    /**
     * Resolves the base cache folder once and memoizes its absolute path.
     */
    private String getBaseDir() {
        if (TextUtils.isEmpty(this.cacheDirPath)) {
            try {
                File extCacheDir;
                // Falls back to internal cache when external storage is removable and not in the
                // state compared here, or when the app has no external cache folder; otherwise the
                // external cache is used.
                if ((!decodeString("").intern().equals(Environment.getExternalStorageState()) &&
                        Environment.isExternalStorageRemovable()) ||
                        AppContext2.getContext().getExternalCacheDir() == null) {
                    extCacheDir = AppContext2.getContext().getCacheDir();
                } else {
                    extCacheDir = AppContext2.getContext().getExternalCacheDir();
                }
                // The subfolder name comes from decodeString; the mkdirs result is not checked, so
                // a folder that could not be made still yields a path.
                File dir = new File(extCacheDir, decodeString("").intern());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                cacheDirPath = dir.getAbsolutePath();
            } catch (Throwable e) {
                // On failure cacheDirPath stays empty and null is returned, so later calls try
                // again.
                LogUtils.warn(decodeString("").intern(), decodeString("").intern() + e);
            }
        }
        return cacheDirPath;
    }

    /**
     * md5 is the folder hash used as the manifests key, name the path relative to that folder.
     */
    private boolean isFileValid(String md5, String name, File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        JSONObject manifest = manifests.get(md5);
        if (manifest == null) {
            return false;
        }
        // For a name the manifest does not list, optString returns an empty string rather than
        // null.
        String md5Name = manifest.optString(name);
        // The comparison ignores letter case so upper- and lower-case hex digests match.
        if (md5Name != null && md5Name.equalsIgnoreCase(HashUtils.fileMd5(file))) {
            return true;
        }
        return false;
    }

    /**
     * Starts, if needed, the download of an ad's play URL archive; each path below reports once to
     * callback, except when the URL is already downloading, where nothing is reported.
     */
    public void preload(final AdInfo ad, final CacheCallback callback) {
        if (ad != null && ad.getPlayInfo() != null && !TextUtils.isEmpty(ad.getPlayInfo().getUrl())) {
            final String url = ad.getPlayInfo().getUrl();
            if (loadingUrls.contains(url)) {
                return;
            }
            // Timing begins before the cache check; the cached path removes it again at once.
            timings.put(ad, new CacheTiming().setStartTime(System.currentTimeMillis()));
            // An event is reported for every valid preload attempt, cached or not.
            EventReporter.sendEvent(AppContext2.getContext(), ad);
            final String fileName = HashUtils.md5(url);
            final File targetFile = new File(getCacheDir2(), fileName);
            // A folder holding the marker entry counts as a complete earlier download: event -702
            // is sent, its modification time refreshed and success reported with no download.
            if (hasEntries(targetFile)) {
                EventReporter.sendDetailEvent(AppContext2.getContext(), ad, -702, null);
                touchFile(targetFile);
                timings.remove(ad);
                dispatchResult(callback, true);
                return;
            }
            try {
                // A folder without the marker is treated as a leftover and removed before
                // downloading again; errors here are ignored.
                FileUtils.delete(targetFile);
            } catch (Throwable ignore) {
            }
            // Marked before the request starts; onSuccess and onFailure remove it.
            loadingUrls.add(url);
            ConfigManager.getInstance(AppContext2.getContext()).loadResource(url, new ResourceCache.CacheListener() {
                @Override
                public File getTargetFile(String url) {
                    // The archive is written in the base folder, beside the cache folder, named by
                    // the URL hash plus a suffix from decodeListenerString.
                    return new File(getBaseDir(), fileName + decodeListenerString("").intern());
                }

                @Override
                public File getCachedFile(String url) {
                    return null;
                }

                @Override
                public void saveCache(String url, File zipFile) {
                }

                @Override
                public void onSuccess(final HttpResponse<File> response) {
                    // Cleared as soon as the download ends, before the unzip task runs.
                    loadingUrls.remove(url);
                    // The timing leaves the map here; the local reference carries it into the
                    // unzip task.
                    CacheTiming timing = timings.remove(ad);
                    if (timing != null) {
                        timing.setEndTime(System.currentTimeMillis());
                    }
                    if (response != null && response.result != null) {
                        // Unzip, reporting and manifest loading run on a TaskScheduler task rather
                        // than on this callback's thread.
                        TaskScheduler.execute(new Runnable() {
                            @Override
                            public void run() {
                                boolean success = true;
                                try {
                                    if (timing != null) {
                                        timing.setUnzipStart(System.currentTimeMillis());
                                    }
                                    // Unpacks into the shared cache folder, not into targetFile,
                                    // so later lookups only succeed if the archive's contents
                                    // include the hash-named folder with its marker and manifest.
                                    ZipUtils.unzip(response.result.getAbsolutePath(), getCacheDir2());
                                    if (timing != null) {
                                        timing.setUnzipEnd(System.currentTimeMillis());
                                    }
                                    // Durations from the timing, e.g. start 1000, end 1800 and
                                    // unzip 1850 to 1900 give download 800 and unzip 50 ms; both
                                    // are 0 when no timing exists.
                                    long download = timing != null ? timing.getDownloadDuration() : 0;
                                    long unzip = timing != null ? timing.getUnzipDuration() : 0;
                                    EventReporter.sendTimedEvent(AppContext2.getContext(), ad, download, unzip);
                                    // Refreshes the folder's time and hands it to the SDK's cache
                                    // cleaner.
                                    trackFile(targetFile);
                                } catch (Throwable e) {
                                    LogUtils.error(decodeUnzipString("").intern(), decodeUnzipString("").intern(), e);
                                    // Any unzip or reporting error sends -704 with the exception
                                    // message and marks the result failed.
                                    EventReporter.sendDetailEvent(AppContext2.getContext(), ad, -704, e.getMessage());
                                    success = false;
                                }
                                if (success) {
                                    try {
                                        File manifest = new File(targetFile, decodeUnzipString("").intern());
                                        // Loads the manifest into manifests; if it cannot be read,
                                        // success is still reported, but isCached and isFileValid
                                        // keep failing for this URL.
                                        readManifest(manifest, true);
                                    } catch (Throwable ignore) {
                                    }
                                }
                                try {
                                    // The downloaded archive is deleted whether or not unpacking
                                    // worked.
                                    response.result.delete();
                                } catch (Throwable ignore) {
                                }
                                dispatchResult(callback, success);
                            }

                            // Same per-character transform as decodeString, with its own
                            // constants.
                            private static String decodeUnzipString(String s) {
                                StringBuilder builder = new StringBuilder();
                                char[] chars = s.toCharArray();
                                for (int i = 0; i < chars.length; i++) {
                                    switch (i % 4) {
                                        case 0:
                                            builder.append((char) (chars[i] ^ 0x36770));
                                            break;
                                        case 1:
                                            builder.append((char) (chars[i] ^ 0x582ad05d));
                                            break;
                                        case 2:
                                            builder.append((char) (chars[i] ^ 0x50a66a86));
                                            break;
                                        default:
                                            builder.append((char) ~chars[i]);
                                            break;
                                    }
                                }
                                return builder.toString();
                            }
                        }, 5);
                    } else {
                        // Without a result file the HTTP status becomes the error code, e.g. 404,
                        // or -700 when there is no response or the status is 0.
                        int errorCode = response != null && response.statusCode != 0
                                ? Long.valueOf(response.statusCode).intValue()
                                : -700;
                        EventReporter.sendDetailEvent(AppContext2.getContext(), ad, errorCode, null);
                        dispatchResult(callback, false);
                    }
                }

                @Override
                public void onFailure(HttpResponse<File> response) {
                    // Clears in-flight and timing state before reporting, so the URL can be
                    // preloaded again.
                    loadingUrls.remove(url);
                    timings.remove(ad);
                    int errorCode = -700;
                    String errorMsg = null;
                    if (response != null) {
                        // Error code priority: the response status, then the status inside a
                        // RequestException's own response, then -700; the error message is sent
                        // alongside when present.
                        if (response.statusCode != 0) {
                            errorCode = Long.valueOf(response.statusCode).intValue();
                        } else if (response.error instanceof RequestException && ((RequestException) response.error).response != null
                                && ((RequestException) response.error).response.statusCode != 0) {
                            errorCode = ((RequestException) response.error).response.statusCode;
                        }
                        if (response.error != null) {
                            errorMsg = response.error.getMessage();
                        }
                    }
                    EventReporter.sendDetailEvent(AppContext2.getContext(), ad, errorCode, errorMsg);
                    dispatchResult(callback, false);
                }

                @Override
                public void onProgress(long current, long total) {
                }

                // Same per-character transform as decodeString, with its own constants.
                private static String decodeListenerString(String s) {
                    StringBuilder builder = new StringBuilder();
                    char[] chars = s.toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        switch (i % 4) {
                            case 0:
                                builder.append((char) (chars[i] ^ 0x418b5));
                                break;
                            case 1:
                                builder.append((char) (chars[i] ^ 0x58658303));
                                break;
                            case 2:
                                builder.append((char) (chars[i] ^ 0x77f407fc));
                                break;
                            default:
                                builder.append((char) ~chars[i]);
                                break;
                        }
                    }
                    return builder.toString();
                }
            });
        } else {
            // Missing ad, play info or URL: event -701 and immediate failure.
            EventReporter.sendDetailEvent(AppContext2.getContext(), ad, -701, null);
            dispatchResult(callback, false);
        }
    }

    /**
     * Sets the modification time to now; if that call fails it tries renaming the file onto itself
     * and logs when the time is still older than now. Errors are swallowed.
     */
    private void touchFile(File file) {
        try {
            if (file.exists()) {
                long now = System.currentTimeMillis();
                if (!file.setLastModified(now)) {
                    file.renameTo(file);
                    long l = file.lastModified();
                    if (l < now) {
                        LogUtils.debug(decodeString("").intern(), decodeString("").intern() + new Date(file.lastModified()) + decodeString("").intern() + file.getAbsolutePath());
                    }
                }
            }
        } catch (Throwable ignore) {
        }
    }


    /**
     * Private so only getInstance creates it; the handler is built here so results can always be
     * posted to the main thread.
     */
    private WebResourceCache() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * File bytes become a String with the platform charset, are decrypted with CryptoKeyProvider's
     * key and parsed as JSON. With cached true a non-empty result is stored under the parent
     * folder's name. A missing file, empty content, failed decrypt or bad JSON gives null.
     */
    private JSONObject readManifest(File file, boolean cached) {
        try {
            if (file != null && file.exists() && file.isFile() && file.canRead()) {
                byte[] encrypted = FileUtils.readBytes(file);
                if (encrypted != null && encrypted.length > 0) {
                    String json = PayloadCrypto.decrypt(new String(encrypted), CryptoKeyProvider.getKey());
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject obj = new JSONObject(json);
                        if (cached && obj.length() > 0) {
                            manifests.put(file.getParentFile().getName(), obj);
                        }
                        return obj;
                    }
                }
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * Derives from replacedUrl the prefix that shouldInterceptRequest removes from request URLs;
     * null for an empty input.
     */
    private String stripSuffix(String replacedUrl) {
        if (TextUtils.isEmpty(replacedUrl)) {
            return null;
        }
        String[] split = replacedUrl.split(decodeString("").intern());
        // Only a split into exactly two parts changes the value: if the first part ends with one
        // marker it is cut by one character, and if it ends with a second marker the whole first
        // part is used, overriding that cut.
        if (split != null && split.length == 2) {
            if (split[0] != null && split[0].endsWith(decodeString("").intern())) {
                replacedUrl = split[0].substring(0, split[0].length() - 1);
            }
            if (split[0] != null && split[0].endsWith(decodeString("").intern())) {
                replacedUrl = split[0];
            }
        }
        // Finally every occurrence of a further marker string is removed from the result.
        return replacedUrl.replace(decodeString("").intern(), "");
    }

    /**
     * True only for an existing, non-empty folder whose direct entries include the name from
     * decodeString; this is the sign that a folder holds a finished unpack.
     */
    private boolean hasEntries(File folder) {
        if (folder != null && folder.isDirectory()) {
            String[] names = folder.list();
            if (names != null && names.length > 0) {
                return Arrays.asList(names).contains(decodeString("").intern());
            }
        }
        return false;
    }

    /**
     * Delivers the result on the main thread: directly when already there, otherwise by posting
     * through mainHandler; a null callback is ignored.
     */
    private void dispatchResult(final CacheCallback callback, final boolean result) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (callback != null) {
                callback.onResult(result);
            }
        } else {
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }

                    private static String decodeDispatchString(String s) {
                        StringBuilder builder = new StringBuilder();
                        char[] chars = s.toCharArray();
                        for (int i = 0; i < chars.length; i++) {
                            switch (i % 4) {
                                case 0:
                                    builder.append((char) (chars[i] ^ 0x34192));
                                    break;
                                case 1:
                                    builder.append((char) (chars[i] ^ 0x581cc43a));
                                    break;
                                case 2:
                                    builder.append((char) (chars[i] ^ 0x1c30d4a7));
                                    break;
                                default:
                                    builder.append((char) ~chars[i]);
                                    break;
                            }
                        }
                        return builder.toString();
                    }
                });
            }
        }
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * from both creating one.
     */
    public static WebResourceCache getInstance() {
        if (instance == null) {
            synchronized (WebResourceCache.class) {
                if (instance == null) {
                    instance = new WebResourceCache();
                }
            }
        }
        return instance;
    }

    private void trackFile(File file) {
        touchFile(file);
        try {
            SdkConfig.getInstance().getCacheCleaner().trimCache(file);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Loads every manifest found in the cache folder on a TaskScheduler task, then sets ready. A
     * second call before ready is set schedules another scan, which reloads the same manifests.
     */
    public void init() {
        if (!ready.get()) {
            TaskScheduler.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String dir = getCacheDir2();
                        if (!TextUtils.isEmpty(dir)) {
                            File folder = new File(dir);
                            if (folder.exists() && folder.isDirectory()) {
                                File[] files = folder.listFiles();
                                if (files != null) {
                                    for (File subDir : files) {
                                        try {
                                            // Each entry is treated as a hash folder; readManifest
                                            // returns null for entries with no readable manifest,
                                            // so plain files and empty folders are skipped.
                                            File manifest = new File(subDir, decodeScanString("").intern());
                                            readManifest(manifest, true);
                                        } catch (Throwable ignore) {
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Throwable ignore) {
                    }
                    // Set even if the scan threw, so lookups start working with whatever manifests
                    // were loaded.
                    ready.set(true);
                }

                // Same per-character transform as decodeString, with its own constants.
                private static String decodeScanString(String s) {
                    StringBuilder builder = new StringBuilder();
                    char[] chars = s.toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        switch (i % 4) {
                            case 0:
                                builder.append((char) (chars[i] ^ 0x27193));
                                break;
                            case 1:
                                builder.append((char) (chars[i] ^ 0x56acfbe9));
                                break;
                            case 2:
                                builder.append((char) (chars[i] ^ 0x7715cc65));
                                break;
                            default:
                                builder.append((char) ~chars[i]);
                                break;
                        }
                    }
                    return builder.toString();
                }
            }, 5);
        }
    }

    /**
     * Subfolder of the base folder holding one folder per URL hash; created on any call where it
     * does not exist.
     */
    private String getCacheDir2() {
        File cacheDir = new File(getBaseDir(), decodeString("").intern());
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath();
    }

    // Decodes an obfuscated string literal
    private static String decodeString(String s) {
        // Builds the result one character at a time, so the output has the same length as the
        // input.
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Index modulo 4 picks the operation: positions 0, 1 and 2 are XORed with their own
            // constant and position 3 is bit-inverted; the char cast keeps only the low 16 bits of
            // each result.
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x3f6fc));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x5857ee85));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x44d0bfa2));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Millisecond timestamps for one preload; durations are plain differences, and a stage whose
     * times were never set reports from fields that stay 0.
     */
    private static class CacheTiming {
        long startTime;

        long endTime;

        long unzipStart;

        long unzipEnd;

        public CacheTiming setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public long getUnzipDuration() {
            return unzipEnd - unzipStart;
        }

        public CacheTiming setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public CacheTiming setUnzipStart(long unzipStart) {
            this.unzipStart = unzipStart;
            return this;
        }

        public CacheTiming setUnzipEnd(long unzipEnd) {
            this.unzipEnd = unzipEnd;
            return this;
        }

        public long getDownloadDuration() {
            return endTime - startTime;
        }

        private static String decodeTimingString(String s) {
            StringBuilder builder = new StringBuilder();
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i] ^ 0x31356));
                        break;
                    case 1:
                        builder.append((char) (chars[i] ^ 0x580dcb05));
                        break;
                    case 2:
                        builder.append((char) (chars[i] ^ 0xe75c6e10));
                        break;
                    default:
                        builder.append((char) ~chars[i]);
                        break;
                }
            }
            return builder.toString();
        }
    }

    /**
     * Receives the preload outcome, on the main thread when delivered through dispatchResult.
     */
    public interface CacheCallback {
        private static String decodeCallbackString(String s) {
            StringBuilder builder = new StringBuilder();
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i] ^ 0x18793));
                        break;
                    case 1:
                        builder.append((char) (chars[i] ^ 0x565872a0));
                        break;
                    case 2:
                        builder.append((char) (chars[i] ^ 0xeb1d627d));
                        break;
                    default:
                        builder.append((char) ~chars[i]);
                        break;
                }
            }
            return builder.toString();
        }

        void onResult(boolean success);
    }

}
