/*
 * Tracks download tasks keyed by download URL. startDownload restarts the active task for that
 * URL, or else reuses one from the idle pool or creates a DownloadController; it then binds the
 * context, mode, params and request, starts it and records it as active. releaseTask moves a task
 * to the idle pool when the task reports it retryable for the given flag. At most once every two
 * minutes, idle tasks that are invalid and whose timeout is over two minutes old are reset and
 * dropped. Every notify method posts to the main thread and calls one callback on each registered
 * listener.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadTaskManager {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built manager.
     */
    private static volatile DownloadTaskManager instance;
    /**
     * Starts at 0, so the first throttleRecycle call always passes the interval check.
     */
    private long lastCleanTime;
    /**
     * Released tasks kept for reuse. CopyOnWriteArrayList lets recycleIdleTasks iterate while
     * other threads add or remove entries.
     */
    private final List<DownloadRequestBuilder> idlePool = new CopyOnWriteArrayList<>();
    /**
     * Keyed by the request's download URL; startTask, setTaskFlag, releaseTask and getTask must
     * all use that same string.
     */
    private final Map<String, DownloadRequestBuilder> activeTasks = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<DownloadEventListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whatever thread calls
     * notify.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Does nothing for an empty key or a key with no active task.
     */
    public void setTaskFlag(final String taskKey, final boolean isActive) {
        if(TextUtils.isEmpty(taskKey)) {
            return;
        }

        DownloadRequestBuilder task = activeTasks.get(taskKey);
        if(task != null) {
            task.setEnabled(isActive);
        }

    }

    private DownloadTaskManager() {
    }

    // Recycles idle tasks at most once per interval.
    private void throttleRecycle() {
        // 120,000 ms is two minutes. Example: a recycle at 1,000,000 followed by a call at
        // 1,100,000 gives 100,000 < 120,000, so it returns early.
        final int RECYCLE_INTERVAL = 120_000;

        long now = System.currentTimeMillis();
        if(now - lastCleanTime < RECYCLE_INTERVAL) return;

        // The timestamp is updated before the pool is checked, so even a call with an empty pool
        // restarts the two-minute window.
        this.lastCleanTime = now;

        if(!idlePool.isEmpty()) {
            recycleIdleTasks();
        }
    }

    public void notifyDownloadEvent(final DownloadInfo info, final DownloadException e, final String msg) {
        // Dispatches to each listener's onDownloadFailed on the main thread; the listener list is
        // read when the Runnable runs, not when it is posted.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for(DownloadEventListener l : listeners) {
                    l.onDownloadFailed(info, e, msg);
                }
            }
        });
    }

    /**
     * A null request is ignored. The URL is not checked here, but startDownload rejects empty URLs
     * before reaching this method.
     */
    private void createTask(Context ctx, int mode, DownloadParams params, DownloadError req) {
        if(req == null) {
            return;
        }

        DownloadRequestBuilder task = new DownloadController();
        task.withContext(ctx).bindEvent(mode, params).withRequest(req).start();
        // Registered only after start, under the same URL key that later lookups use.
        activeTasks.put(req.getDownloadUrl(), task);
    }

    /**
     * Updates only a task that is already active for the key; otherwise the call does nothing. The
     * progress callback may be null, as startTask passes.
     */
    public void startTaskWithCallback(String key, long length, int priority,
                                      ActionCallback act,
                                      DownloadCallback download, ProgressCallback progress) {
        if(TextUtils.isEmpty(key)) {
            return;
        }

        DownloadRequestBuilder task = this.activeTasks.get(key);
        if(task != null) {
            task.withOptions(act).withHeaders(download).setDownloadListener(progress).updateProgress(length, priority);
        }
    }

    /**
     * A task that is not retryable for the flag stays in activeTasks. The recycle check runs only
     * when a task was found for the key.
     */
    public void releaseTask(final String taskKey, final int flag) {
        if(TextUtils.isEmpty(taskKey)) {
            return;
        }

        DownloadRequestBuilder task = this.activeTasks.get(taskKey);
        if(task != null) {
            if(task.isRetryable(flag)) {
                // Added to the pool before leaving the active map, so the task is always held by
                // at least one collection.
                this.idlePool.add(task);
                this.activeTasks.remove(taskKey);
            }
            this.throttleRecycle();
            return;
        }
    }

    public void startTask(String key, long len, int pri, ActionCallback act, DownloadCallback dl) {
        this.startTaskWithCallback(key, len, pri, act, dl, null);
    }

    public void notifyDownloadStatus(final DownloadInfo info, final String status) {
        // Dispatches to each listener's onDownloadUpdate.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for(DownloadEventListener l : listeners) {
                    l.onDownloadUpdate(info, status);
                }
            }
        });
    }

    public void notifyDownloadStart(final DownloadError req, final DownloadCallback download, final ActionCallback act) {
        // Dispatches to each listener's onDownloadError with the request and both callbacks.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for(DownloadEventListener l : listeners) {
                    l.onDownloadError(req, download, act);
                }
            }
        });
    }

    public void notifyDownloadFinish(final DownloadInfo info) {
        // Dispatches to each listener's onDownloadEvent.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for(DownloadEventListener l : listeners) {
                    l.onDownloadEvent(info);
                }
            }
        });
    }

    /**
     * Null is ignored. Adding the same listener twice means it receives every event twice.
     */
    public void addListener(DownloadEventListener l) {
        if(l != null) {
            listeners.add(l);
        }
    }

    public static DownloadTaskManager getInstance() {
        if(instance == null) {
            synchronized(DownloadTaskManager.class) {
                if(instance == null) {
                    instance = new DownloadTaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * Matches are collected first and removed in one removeAll, so the pool is never changed while
     * this loop walks it.
     */
    private void recycleIdleTasks() {
        long now = System.currentTimeMillis();
        List<DownloadRequestBuilder> toRemove = new ArrayList<>();

        for(DownloadRequestBuilder t : idlePool) {
            // Example: getTimeout 1,000,000 and now 1,130,000 gives 130,000 > 120,000, so an
            // invalid task is reset and dropped. A valid task is kept however old it is.
            if(!t.isValid() && now - t.getTimeout() > 120_000) {
                t.reset();
                toRemove.add(t);
            }
        }

        if(!toRemove.isEmpty()) {
            idlePool.removeAll(toRemove);
        }
    }

    public void notifyDownloadFailed(final DownloadInfo info, final String status) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for(DownloadEventListener l : listeners) {
                    l.onDownloadRequested(info, status);
                }
            }
        });
    }

    /**
     * A null request or an empty URL does nothing; the URL is the key for every later lookup.
     */
    public void startDownload(Context ctx, int mode, DownloadParams params, DownloadError req) {
        if(req == null || TextUtils.isEmpty(req.getDownloadUrl())) {
            return;
        }

        DownloadRequestBuilder task = this.activeTasks.get(req.getDownloadUrl());
        if(task != null) {
            // Rebinding the existing task reuses it in place, so a URL never maps to two tasks.
            task.withContext(ctx).bindEvent(mode, params).withRequest(req).start();
        } else if(!idlePool.isEmpty()) {
            // The pool may empty between this check and the call, so reuseOrCreateTask checks the
            // size again.
            reuseOrCreateTask(ctx, mode, params, req);
        } else {
            createTask(ctx, mode, params, req);
        }
    }

    /**
     * Takes the oldest idle task if one is left, or else creates a new controller, under the
     * manager's lock.
     */
    private synchronized void reuseOrCreateTask(Context ctx, int mode, DownloadParams params, DownloadError req) {
        DownloadRequestBuilder task = idlePool.size() > 0 ? idlePool.remove(0) : new DownloadController();
        task.withContext(ctx).bindEvent(mode, params).withRequest(req).start();
        activeTasks.put(req.getDownloadUrl(), task);
    }

    public DownloadController getTask(String key) {
        // Returns null for an empty map, an empty key, an unknown key, or a task that is not a
        // DownloadController.
        if(activeTasks == null || activeTasks.size() == 0 || TextUtils.isEmpty(key)) {
            return null;
        }

        DownloadRequestBuilder task = this.activeTasks.get(key);
        return task instanceof DownloadController ? (DownloadController) task : null;
    }

    // Decodes an obfuscated string constant.
    private static String decodeEventString(String a) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < a.length(); i++) {
            char c = a.charAt(i);
            switch (i % 4) {
                case 2:
                    b.append((char) (c ^ 0xea735df9));
                    break;
                case 3:
                    b.append((char) (~c));
                    break;
                case 1:
                    b.append((char) (c ^ 0x588c1f67));
                    break;
                default:
                    b.append((char) (c ^ 0x46df9));
                    break;
            }
        }
        return b.toString();
    }
    /**
     * Same index-modulo-4 character mapping as decodeEventString, each helper below with its own
     * constants.
     */
    private static String decodeStatusString(String a) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < a.length(); i++) {
            char c = a.charAt(i);
            switch (i % 4) {
                case 3:
                    b.append((char) (~c));
                    break;
                case 2:
                    b.append((char) (c ^ 0xd581a7f2));
                    break;
                case 0:
                    b.append((char) (c ^ 0x50703));
                    break;
                default:
                    b.append((char) (c ^ 0x59e27218));
                    break;
            }
        }
        return b.toString();
    }
    private static String decodeStartString(String a) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < a.length(); i++) {
            char c = a.charAt(i);
            switch (i % 4) {
                case 2:
                    b.append((char) (c ^ 0xeda12420));
                    break;
                case 0:
                    b.append((char) (c ^ 0x482ba));
                    break;
                case 1:
                    b.append((char) (c ^ 0x588e7347));
                    break;
                default:
                    b.append((char) (~c));
                    break;
            }
        }
        return b.toString();
    }
    private static String decodeFinishString(String a) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < a.length(); i++) {
            char c = a.charAt(i);
            switch (i % 4) {
                case 2:
                    b.append((char) (c ^ 0xff82f0a));
                    break;
                case 0:
                    b.append((char) (c ^ 0x3c4f8));
                    break;
                case 1:
                    b.append((char) (c ^ 0x5848d03a));
                    break;
                default:
                    b.append((char) (~c));
                    break;
            }
        }
        return b.toString();
    }
    private static String decodeFailedString(String a) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < a.length(); i++) {
            char c = a.charAt(i);
            switch (i % 4) {
                case 2:
                    b.append((char) (c ^ 0x1508840d));
                    break;
                case 0:
                    b.append((char) (c ^ 0x53f10));
                    break;
                case 1:
                    b.append((char) (c ^ 0x59fbf548));
                    break;
                default:
                    b.append((char) (~c));
                    break;
            }
        }
        return b.toString();
    }
    private static String decodeString(String a) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < a.length(); i++) {
            char c = a.charAt(i);
            switch (i % 4) {
                case 2:
                    b.append((char) (c ^ 0xdefb7722));
                    break;
                case 0:
                    b.append((char) (c ^ 0x20e72));
                    break;
                case 1:
                    b.append((char) (c ^ 0x56849dbe));
                    break;
                default:
                    b.append((char) (~c));
                    break;
            }
        }
        return b.toString();
    }

}
