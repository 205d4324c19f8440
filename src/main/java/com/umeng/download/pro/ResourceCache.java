/*
 * Deduplicates file downloads by URL. load either answers at once from the listener's cached file
 * on the main thread, adds the listener to a pending task for the same URL, or builds a CacheTask,
 * queues it on the shared TaskQueue and records it in the tasks map. Each CacheTask passes
 * progress, success and failure to all its listeners, and on success also asks each listener to
 * save the file. Success or failure empties the listener list and removes the URL from the map, so
 * a later load for that URL starts a new download.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ResourceCache {

    /**
     * Keyed by URL, holds each task from register until its download ends; the synchronized
     * wrapper puts lookups from load and removals from download callbacks behind one lock.
     */
    private final Map<String, CacheTask> tasks;
    private final TaskQueue              taskQueue;
    /**
     * Bound to the main looper, so the cached-file callbacks posted by load run on the main
     * thread.
     */
    private final Handler                handler = new Handler(Looper.getMainLooper());

    private Context                      context;

    /**
     * 创建下载任务，根据传进来的CacheListener获取缓存的文件path，如果获取不到
     * 则把url经Base64编码后的字符串作为文件名，缓存到默认路径下
     * @param url 要下载的地址
     * @param listeners 下载监听器，主要获取缓存文件的路径。
     * @param cacheable 保存在任务中的标记
     * @return 下载任务
     */
    private CacheTask createTask(String url, CacheListener listeners, boolean cacheable) {
        // A null listener, or a listener returning null, falls through to the default path below.
        File file = null;
        if (listeners != null) {
            file = listeners.getTargetFile(url);
        }
        String path;
        if (file == null) {
            // URL-safe Base64 without line breaks leaves no '/', '+' or newline in the result, so
            // the whole URL fits in one file name; getBytes uses the platform default charset.
            byte[] md5 = Base64.encode(url.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            String name = new String(md5);
            // Despite its name this is the target file path under cacheDir, not a directory, and
            // it is not created here.
            File dir = new File(cacheDir(), name);
            path = dir.getAbsolutePath();
        } else {
            path = file.getAbsolutePath();
        }
        CacheTask task = new CacheTask(url, path, listeners, cacheable);
        return task;
    }

    /**
     * @return 缓存路径
     */
    private String cacheDir() {
        // 确定缓存路径
        File dir = CacheDirs.getDir(context);
        // The subdirectory name comes from decode; mkdirs returns false when the directory already
        // exists, and the result is not checked.
        File res = new File(dir, decode("").intern());
        res.mkdirs();
        return res.getAbsolutePath();
    }

    public ResourceCache(Context context, TaskQueue taskQueue) {
        this.context = context;
        this.taskQueue = taskQueue;
        // LinkedHashMap keeps insertion order; the synchronized wrapper serializes single calls
        // only, not a containsKey followed by get.
        tasks = Collections.synchronizedMap(new LinkedHashMap<String, CacheTask>());
    }

    /**
     * 加载资源文件
     *
     * @param url 资源地址
     * @param listener 加载的监听器
     */
    public void load(String url, CacheListener listener, boolean cacheable) {

        // A null or empty URL is dropped without any callback.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // 任务已在，取消排队
        if (contains(url)) {
            // get can return null if the download finished between containsKey and get; the code
            // then falls through and treats the URL as new.
            CacheTask task = tasks.get(url);
            if (task != null) {
                // The caller joins the running download and gets its callbacks; the cacheable flag
                // of this call is not applied to that task.
                task.addListener(listener);
                return;
            }
        }
        // 本地已有文件 并且 回调不为空则直接回调
        final File cached = listener != null ? listener.getCachedFile(url) : null;
        // A cache hit skips the download entirely and never enters the tasks map.
        if (cached != null && listener != null) {
            // Posting instead of calling directly makes the callbacks arrive after load returns,
            // on the main thread, just as the asynchronous path would.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Reports the file length as both current and total, so the listener sees a
                    // finished 100% progress before onSuccess.
                    listener.onProgress(cached.length(), cached.length());
                    listener.onSuccess(HttpResponse.success(cached, null));
                }

                // 按位置轮换异或解码字符串
                private static String decode(String s) {
                    StringBuilder builder = new StringBuilder();
                    char[] chars = s.toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        switch (i % 4) {
                            case 0:
                                builder.append((char) (chars[i] ^ 0x4cf9a));
                                break;
                            case 1:
                                builder.append((char) (chars[i] ^ 0x59d281d2));
                                break;
                            case 2:
                                builder.append((char) (chars[i] ^ 0x7b59eb66));
                                break;
                            default:
                                builder.append((char) ~chars[i]);
                                break;
                        }
                    }
                    return builder.toString();
                }
            });
            return;
        }
        // No pending task and no cached file, so a new download starts.
        register(createTask(url, listener, cacheable));
    }

    public void load(String url, CacheListener listener) {
        // Short form that always marks the task cacheable.
        load(url, listener, true);
    }

    private boolean contains(String url) {
        return tasks.containsKey(url);
    }

    /**
     * 注册下载任务，执行下载任务并放进Map中，方便之后查询是否已经存在
     *
     * @param task 下载任务单位
     */
    private void register(CacheTask task) {
        if (task == null) {
            return;
        }
        // The request is queued before the task is stored in the map.
        task.startDownload();
        // put replaces any earlier entry for the same URL.
        tasks.put(task.url, task);
    }

    // 按位置轮换异或解码字符串
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x3397c));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x581bdaa3));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x1bdc4f24));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * 封装一个单元的下载缓存叫做缓存单元
     */
    class CacheTask {

        String                    url;
        String                    path;
        /**
         * Null until addListener receives a non-null listener; synchronized because load can add
         * listeners while callbacks iterate.
         */
        List<CacheListener>       listeners;
        boolean                   cacheable;
        /**
         * Set by startDownload; null before it.
         */
        FileDownloadRequest       task;

        CacheTask(String mUrl, String mPath, CacheListener listener, boolean cacheable){
            this.url = mUrl;
            this.path = mPath;
            this.cacheable = cacheable;
            // A null listener leaves listeners null, which every callback below checks for.
            addListener(listener);
        }

        void startDownload() {
            task = new FileDownloadRequest(path, url, new FileDownloadRequest.ProgressListener() {

                @Override
                public void onProgress(final long current, final long total) {
                    // A task created with a null listener has no list, and progress is then
                    // dropped.
                    if (listeners != null) {
                        for (final FileDownloadRequest.ProgressListener listener : listeners) {
                            try {
                                listener.onProgress(current, total);
                            } catch (Throwable e) {
                                // A listener that throws is reported, and the loop goes on to the
                                // remaining listeners.
                                ErrorReporter.report(e, decode("").intern());
                            }
                        }
                    }
                }

                @Override
                public void onSuccess(final HttpResponse<File> response) {
                    if (listeners != null) {
                        for (final CacheListener listener : listeners) {
                            try {
                                listener.onSuccess(response);
                            } catch (Throwable e) {
                                ErrorReporter.report(e, decode("").intern());
                            }
                            try {
                                // Each listener gets the downloaded file from response.result
                                // after its own onSuccess, in its own try block, so a failing
                                // onSuccess still lets saveCache run.
                                listener.saveCache(url, response.result);
                            } catch (Throwable e) {
                                ErrorReporter.report(e, decode("").intern());
                            }
                        }
                        // 清空监听器队列
                        listeners.clear();
                    }
                    // 清空任务
                    tasks.remove(url);
                }

                @Override
                public void onFailure(HttpResponse<File> response) {
                    if (listeners != null) {
                        for (final FileDownloadRequest.ProgressListener listener : listeners) {
                            try {
                                // Failure also ends the task; there is no retry here, and a later
                                // load starts over.
                                listener.onFailure(response);
                            } catch (Throwable e) {
                                ErrorReporter.report(e, decode("").intern());
                            }
                        }
                        // 清空监听器队列
                        listeners.clear();
                    }
                    // 清空任务
                    tasks.remove(url);
                }

                // 按位置轮换异或解码字符串
                private static String decode(String s) {
                    StringBuilder builder = new StringBuilder();
                    char[] chars = s.toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        switch (i % 4) {
                            case 0:
                                builder.append((char) (chars[i] ^ 0x34d9b));
                                break;
                            case 1:
                                builder.append((char) (chars[i] ^ 0x581e24db));
                                break;
                            case 2:
                                builder.append((char) (chars[i] ^ 0x1dd7a0ae));
                                break;
                            default:
                                builder.append((char) ~chars[i]);
                                break;
                        }
                    }
                    return builder.toString();
                }
            });
            // The tag is a decoded prefix joined with the URL, giving each request a URL-specific
            // tag.
            task.setTag(decode("").intern() + url);
            // 添加下载任务到任务队列
            taskQueue.add(task);
        }

        /**
         * 添加下载监听器
         *
         * @param listener 监听Listener
         */
        void addListener(CacheListener listener) {
            if (listener == null) {
                return;
            }
            if (listeners == null) {
                // Created lazily on the first non-null listener.
                listeners = Collections.synchronizedList(new ArrayList<CacheListener>());
            }
            listeners.add(listener);
        }

        @Override
        public boolean equals(Object o) {
        	// Two tasks are equal when their URLs match, whatever their path or listeners.
        	if (o instanceof CacheTask) {
				CacheTask task = (CacheTask)o;
				return task.url.equals(url);
			} else {
				// For any other object this is Object.equals, which compares identity.
				return super.equals(o);
			}
        }

        // 按位置轮换异或解码字符串
        private static String decode(String s) {
            StringBuilder builder = new StringBuilder();
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i] ^ 0x4001b));
                        break;
                    case 1:
                        builder.append((char) (chars[i] ^ 0x5862bd9d));
                        break;
                    case 2:
                        builder.append((char) (chars[i] ^ 0x50d035b5));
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
     * Extends the progress callbacks with file location hooks: createTask calls getTargetFile for
     * the download path, load calls getCachedFile to skip the download, and a task calls saveCache
     * after each successful download.
     */
    public interface CacheListener extends FileDownloadRequest.ProgressListener {

        /**
         * 当前下载器能够保存下载文件到哪个路径
         *
         * @return 文件路径
         */
        File getTargetFile(String url);

        /**
         * 保存下载的文件缓存
         *
         * @param file 下载的文件
         */
        void saveCache(String url, File file);

        /**
         * 获取已下载的文件
         *
         * @return 已下载的文件
         */
        File getCachedFile(String url);

        // 按位置轮换异或解码字符串
        private static String decode(String s) {
            StringBuilder builder = new StringBuilder();
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i] ^ 0x3df8c));
                        break;
                    case 1:
                        builder.append((char) (chars[i] ^ 0x5855344b));
                        break;
                    case 2:
                        builder.append((char) (chars[i] ^ 0x1dadf4db));
                        break;
                    default:
                        builder.append((char) ~chars[i]);
                        break;
                }
            }
            return builder.toString();
        }
    }
}
