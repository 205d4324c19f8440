/*
 * Queues media preload requests and runs them on one background thread against a disk-backed
 * cache. The singleton builds itself on first use. init() creates a disk cache on external
 * storage, configures MediaCacheConfig and NetworkManager, starts ProxyUrlProvider and launches a
 * CacheWorker, and it returns true at once whenever a worker already exists. addRequest() calls
 * init() and then passes the request to the worker, which turns its incoming queue into ready
 * tasks under its own monitor and dispatches them to NetworkManager. getProxyUrl() maps a request
 * to a proxy URL without involving the worker.
 */
package com.bytedance.sdk.openadsdk.cache.request;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.proxy.MediaCacheConfig;
import com.bytedance.sdk.openadsdk.proxy.NetworkManager;
import com.bytedance.sdk.openadsdk.proxy.ProxyUrlProvider;
import com.bytedance.sdk.openadsdk.cache.disk.DiskLruCache;
import com.bytedance.sdk.openadsdk.netutil.FileUtils;
import com.bytedance.sdk.openadsdk.netutil.NetUtils;
import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CacheManager 
{

    /**
     * Evaluated once, when the class is loaded, so later changes to the debug setting are not
     * seen.
     */
    public static final boolean enabled = LogUtils.isDebugEnabled();

    /**
     * The holder class is initialised only on the first call, and JVM class initialisation runs
     * the constructor exactly once even when several threads call this together.
     */
    public static CacheManager getInstance() 
    {
        return InstanceHolder.instance;
    }

    private HashMap<String, Boolean> cacheFlags = new HashMap<>();

    private CacheWorker worker;

    private static class InstanceHolder 
    {
        private static final CacheManager instance = new CacheManager();

        private static String decodeString(String s){StringBuilder ret = new StringBuilder();for (int i = 0; i < s.toCharArray().length; i++){switch (i % 4){ case 0 : ret.append((char) (s.toCharArray()[i] ^ 0x3fd49)); break; case 1: ret.append((char) (s.toCharArray()[i] ^ 0x5862542c)); break; case 2: ret.append((char) (s.toCharArray()[i] ^ 0x50a74c6b)); break; default: ret.append((char) ~s.toCharArray()[i]);}}return ret.toString();}
    }

    /**
     * If init() fails here, for example because external storage is not ready, the instance still
     * exists with a null worker and each later addRequest() tries init() again.
     */
    private CacheManager() 
    {
        init();
    }

    public String getProxyUrl(CacheRequest request) 
    {
        if (request == null) {
            return null;
        }
        String cacheKey = request.url;
        boolean usingAlias = !TextUtils.isEmpty(request.alias);
        if (usingAlias) {
            cacheKey = request.alias;
        }
        return ProxyUrlProvider.getInstance().getProxyUrl(false, usingAlias, cacheKey, request.url);
    }

    /**
     * Returns null when external storage is not ready or the DiskLruCache constructor throws, and
     * init() treats that null as failure.
     */
    private static DiskLruCache createDiskCache() 
    {
        DiskLruCache dc = null;
        if (FileUtils.isExternalStorageReady()) {
            File base = FileUtils.getOrCreateFile(FileUtils.getAppCacheDir(), decodeString("").intern());
            File cache = new File(base.getPath());
            if (!cache.exists()) {
                cache.mkdirs();
            }
            try {
                dc = new DiskLruCache(cache);
                // 100 * 1024 * 1024 = 104,857,600 bytes.
                final long maxDiskSize = 100L * 1024 * 1024; // 100MB
                dc.setMaxSize(maxDiskSize);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return dc;
    }

    /**
     * Idempotent once a worker exists. A false result leaves the worker null, so the whole setup
     * runs again on the next call.
     */
    public boolean init() 
    {
        if (worker != null) {
            return true;
        }
        DiskLruCache dc = createDiskCache();
        if (dc == null) {
            return false;
        }
        // The cache flags and mode are set before the proxy and worker start, and before
        // MediaCacheConfig receives the disk cache.
        MediaCacheConfig.setCacheEnabled(true);
        MediaCacheConfig.setPreloadEnabled(true);
        MediaCacheConfig.setCacheMode(1);
        ProxyUrlProvider.getInstance().start();
        try {
            worker = new CacheWorker();
            worker.setName(decodeString("").intern());
            worker.start();
            MediaCacheConfig.init(dc, AppContext2.getContext());
            // All three timeouts are 30,000 ms.
            NetworkManager.getInstance().setTimeouts(30000L, 30000L, 30000L);
        } catch (Exception e) {

            return false;
        }
        // 10 * 1024 * 1024 - 1 = 10,485,759 bytes. This is reached only if every step in the try
        // block succeeded.
        NetworkManager.getInstance().setMaxPreloadSize(10 * 1024 * 1024 - 1);
        return true;
    }

    /**
     * Returns false without queuing anything when init() fails, so the request is dropped rather
     * than held for later.
     */
    public boolean addRequest(CacheRequest request) 
    {
        if (init()) {
            worker.submit(request);
            return true;
        }
        return false;
    }

    /**
     * Single consumer thread. Producers add to incomingQueue through enqueueIncoming(), and run()
     * drains it while holding this object's monitor.
     */
    static class CacheWorker extends Thread 
    {
        /**
         * Cleared only by a type 4 task, and checked only when the outer loop comes round after a
         * wait().
         */
        private boolean running = true;
        /**
         * Pool of reusable tasks with a capacity of 10. Tasks recycled beyond that are dropped and
         * left to garbage collection.
         */
        private final Queue<CacheTask> recycleQueue = new ArrayBlockingQueue<>(10);
        /**
         * Filled by prepareTasks() and drained in the same locked round of run().
         */
        private Queue<CacheTask> readyQueue = new LinkedBlockingQueue<>();

        private Queue<CacheTask> incomingQueue = new LinkedBlockingQueue<>();

        public CacheWorker() 
        {

        }

        @Override
        public void run() 
        {
            while (running) {
                // The monitor is held for the whole round. wait() releases it, which lets
                // enqueueIncoming() add work and call notify().
                synchronized (this) {
                    if (!incomingQueue.isEmpty()) {
                        prepareTasks();
                    }
                    while (!readyQueue.isEmpty()) {
                        CacheTask task = readyQueue.poll();
                        if(task == null)
                            continue;
                        // only type 0 is created by submit()
                        switch (task.type) {
                            case 0:
                                // A task with no URLs is recycled without any network call.
                                if (task.urls != null && task.urls.length > 0) {
                                    ArrayList<String> urlsList = new ArrayList<>();
                                    for(String url : task.urls) {
                                        if (NetUtils.isHttpUrl(url)) {
                                            urlsList.add(url);
                                        }
                                    }
                                    String[] validUrls = urlsList.toArray(new String[urlsList.size()]);
                                    final boolean usingAlias = !TextUtils.isEmpty(task.alias);
                                    NetworkManager.getInstance().preload(false, usingAlias, task.maxSize, task.cacheKey, validUrls);
                                }
                                break;
                            case 1:
                                NetworkManager.getInstance().cancel(task.cacheKey);
                                break;
                            case 2:
                                NetworkManager.getInstance().cancelAll();
                                break;
                            case 3:
                                NetworkManager.getInstance().cancelAll();
                                if (MediaCacheConfig.getDiskCache() != null) {
                                    MediaCacheConfig.getDiskCache().clear();
                                }
                                if (MediaCacheConfig.getMemoryCache() != null) {
                                    MediaCacheConfig.getMemoryCache().clear();
                                }
                                break;
                            case 4:
                                NetworkManager.getInstance().cancelAll();
                                // The remaining ready tasks are still processed, and the thread
                                // then waits once more. It exits only after the next notify, when
                                // the outer loop sees running as false.
                                running = false;
                                break;
                            default:
                                break;
                        }
                        recycleTask(task);
                    }
                    try {
                        // An interrupt is only logged. The loop then starts a new round rather
                        // than stopping.
                        this.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Drops the references to the request and URLs so a pooled task does not keep them alive.
         * maxSize and alias are not reset here, but prepareTasks() overwrites both before a reused
         * task runs.
         */
        private void recycleTask(CacheTask task) {
            assertLocked();
            task.urls = null;
            task.cacheKey = null;
            task.type = -1;
            task.request = null;
            recycleQueue.offer(task);
        }

        /**
         * Always creates a type 0 (preload) task. The request's fields are copied later, on the
         * worker thread.
         */
        public void submit(CacheRequest request) {
            enqueueIncoming(obtainTask(0, request));
        }

        /**
         * Synchronized on the worker, so it waits while run() is processing and proceeds once
         * run() is in wait().
         */
        private synchronized void enqueueIncoming(CacheTask task) {
            checkState();
            incomingQueue.add(task);
            notify();
        }

        private void enqueueReady(CacheTask task) {
            assertLocked();
            if(task == null)
                return;
            readyQueue.offer(task);
            notify();
        }

        /**
         * Reuses a pooled task when recycleQueue.poll() returns one and otherwise allocates a new
         * one. Only type and request are set here.
         */
        private CacheTask obtainTask(int type, CacheRequest request) {
            checkState();
            LogUtils.debug(decodeString("").intern(), decodeString("").intern() + recycleQueue.size());
            CacheTask task = recycleQueue.poll();
            if(task == null) {
                task = new CacheTask();
            }
            task.type = type;
            task.request = request;
            return task;
        }

        /**
         * Copies url, maxSize and alias from the request, uses the alias as cache key when it is
         * not empty, and clears request so the task no longer refers to the caller's object.
         */
        private void prepareTasks() {
            assertLocked();
            CacheTask preparedTask;
            while ((preparedTask = incomingQueue.poll()) != null) {
                preparedTask.cacheKey = preparedTask.request.url;
                preparedTask.urls = new String[]{preparedTask.request.url};
                preparedTask.maxSize = preparedTask.request.maxSize;
                preparedTask.alias = preparedTask.request.alias;
                if (!TextUtils.isEmpty(preparedTask.request.alias)) {
                    preparedTask.cacheKey = preparedTask.request.alias;
                }
                preparedTask.request = null;
                enqueueReady(preparedTask);
            }
        }

        private void assertLocked() {

        }

        private void checkState() {

        }

        private class CacheTask 
        {
            /**
             * 0 preloads, 1 cancels one cache key, 2 cancels all, 3 cancels all and clears the
             * disk and memory caches, 4 cancels all and stops the worker. -1 marks a recycled task
             * and falls to the default branch.
             */
            public int type;

            /**
             * Non-null only between obtainTask() and prepareTasks().
             */
            public CacheRequest request;

            public String cacheKey;

            public String[] urls;

            public int maxSize;

            public String alias;

            private static String decodeString(String s){StringBuilder ret = new StringBuilder();for (int i = 0; i < s.toCharArray().length; i++){switch (i % 4){ case 0 : ret.append((char) (s.toCharArray()[i] ^ 0x35268)); break; case 1: ret.append((char) (s.toCharArray()[i] ^ 0x581ea3a3)); break; case 2: ret.append((char) (s.toCharArray()[i] ^ 0x1f2acd29)); break; default: ret.append((char) ~s.toCharArray()[i]);}}return ret.toString();}
        }

        private static String decodeString(String s){StringBuilder ret = new StringBuilder();for (int i = 0; i < s.toCharArray().length; i++){switch (i % 4){ case 0 : ret.append((char) (s.toCharArray()[i] ^ 0x4414c)); break; case 1: ret.append((char) (s.toCharArray()[i] ^ 0x5873a97f)); break; case 2: ret.append((char) (s.toCharArray()[i] ^ 0x8778ec3d)); break; default: ret.append((char) ~s.toCharArray()[i]);}}return ret.toString();}
    }

    private static String decodeString(String s){StringBuilder ret = new StringBuilder();for (int i = 0; i < s.toCharArray().length; i++){switch (i % 4){ case 0 : ret.append((char) (s.toCharArray()[i] ^ 0x40454)); break; case 1: ret.append((char) (s.toCharArray()[i] ^ 0x58633580)); break; case 2: ret.append((char) (s.toCharArray()[i] ^ 0x50fa9661)); break; default: ret.append((char) ~s.toCharArray()[i]);}}return ret.toString();}
}
