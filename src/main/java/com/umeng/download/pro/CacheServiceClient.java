/*
 * Acts as the client of a bound cache service. It implements ServiceConnection to receive the
 * remote binder, and it implements DownloadInfoCache by forwarding each call to that binder. The
 * constructor starts the service with this object as its connection. onServiceConnected stores the
 * proxy, then on the IO executor registers any callback queued by setCallback, releases
 * connectLatch and links a death recipient. restoreCache waits on that latch, calls resetCache,
 * and copies whatever the registered callback receives into the caller's arrays. After the binder
 * dies, scheduleReconnect may restart the service; otherwise the ReconnectCallback is told the
 * connection was lost.
 */
package com.umeng.download.pro;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.downloader.SqlDownloadCacheService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class CacheServiceClient implements ServiceConnection, com.ss.android.socialbase.downloader.downloader.DownloadInfoCache {
    /**
     * Proxy for the remote service. It is null until onServiceConnected and again after
     * onServiceDisconnected, and the forwarding methods check it before calling.
     */
    private ICacheService remoteService;
    /**
     * Posted 2000 ms after the binder dies when no restart was scheduled. It reports the loss only
     * if no new connection arrived meanwhile, because onServiceConnected sets connected and
     * removes this task.
     */
    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            if (!connected && listener != null) {
                listener.onConnectionLost();
            }
        }
    };
    /**
     * Main-looper handler used both for the delayed loss report and for the delayed service
     * restart.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Static, so this state is shared by every instance in the process, as are retryCount and
     * lastRetryTime.
     */
    private static boolean connected = false;
    /**
     * Callback stored by setCallback while no proxy exists; the connection task registers it once
     * the binder arrives.
     */
    private CacheListener pendingCallback = null;

    @Override
    public boolean isEmpty() {
        // Like the other forwarding methods, an unbound service or a RemoteException yields a
        // neutral value (false here, null for lookups) instead of an exception reaching the
        // caller.
        try {
            return remoteService != null ? remoteService.isEmpty() : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Time of the last scheduled restart, compared against RETRY_INTERVAL_MS by scheduleReconnect.
     */
    private static long lastRetryTime;

    @Override
    public void restoreCache(final SparseArray<DownloadInfo> infos, final SparseArray<List<DownloadChunk>> chunkMap, final CompletionListener completion) {
        // Runs on the IO executor because the body blocks for up to 5 seconds on connectLatch.
        com.ss.android.socialbase.downloader.downloader.DownloadManager.getIoExecutor().submit(new Runnable() {
            @Override
            public void run() {
                // The callback is installed before waiting, so that when not yet connected it is
                // queued as pendingCallback and registered by the connection task. onResult copies
                // both maps into the caller's arrays, signals completion and then unregisters by
                // passing null.
                setCallback(new CacheListener.Callback() {
                    @Override
                    public void onResult(Map _info, Map _chunkMap) {
                        DownloadUtils2.putAllIntoSparse(infos, _info);
                        DownloadUtils2.putAllIntoSparse(chunkMap, _chunkMap);
                        completion.onComplete();
                        setCallback(null);
                    }
                });
                boolean timeout = false;
                try {
                    // await returns false when 5000 ms pass without the connection task counting
                    // down, so timeout becomes true; an interruption is only printed and leaves
                    // timeout false.
                    timeout = !connectLatch.await(5000, TimeUnit.MILLISECONDS);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // On timeout, the connection task is cancelled with interruption if it was ever
                // submitted.
                if (timeout && pendingTask != null) {
                    pendingTask.cancel(true);
                }
                // Called after the wait whether or not it timed out; with no proxy it does
                // nothing.
                resetCache();
                // On timeout the caller is completed here directly, so it is not left waiting when
                // no connection arrived in time.
                if (timeout && completion != null) {
                    completion.onComplete();
                }
            }
        });

    }

    /**
     * Receives onConnectionLost in two cases: when a dead binder is not followed by a restart or a
     * reconnection, or when registering the pending callback fails.
     */
    public static interface ReconnectCallback {
        public void onConnectionLost();
    }

    /**
     * Synchronized on this, the same lock the connection task holds, so a callback stored as
     * pending is picked up by that task. Passing null either unregisters through the proxy or
     * clears the pending callback.
     */
    public void setCallback(CacheListener callback) {
        synchronized (this) {
            if (remoteService != null) {
                try {
                    remoteService.registerCallback(callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                pendingCallback = callback;
            }
        }
    }

    /**
     * Set through setListener and may be null, in which case loss notifications are skipped.
     */
    private ReconnectCallback listener;
    @Override
    public List<DownloadChunk> getSegments(int downloadId) {
        try {
            return remoteService != null ? remoteService.getSegments(downloadId) : null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void deleteSegment(final DownloadChunk chunk) {
        try {
            if (remoteService != null) {
                remoteService.deleteSegment(chunk);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public DownloadInfo getInfoByKey(int downloadId, long time) {
        try {
            return remoteService != null ? remoteService.getInfoByKey(downloadId, time) : null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void replaceSegments(int downloadId, final List<DownloadChunk> chunks) {
        try {
            if (remoteService != null) {
                remoteService.replaceSegments(downloadId, chunks);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveSegments(int downloadId, final List<DownloadChunk> chunks) {
        try {
            if (remoteService != null) {
                remoteService.saveSegments(downloadId, chunks);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateBytes(int downloadId, int chunkIndex, final long currentBytes) {
        try {
            if (remoteService != null) {
                remoteService.updateBytes(downloadId, chunkIndex, currentBytes);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resetCache() {
        try {
            if (remoteService != null) {
                remoteService.resetCache();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Future of the connection task, kept so restoreCache can cancel it on timeout.
     */
    private Future<?> pendingTask;

    @Override
    public void saveSegment(final DownloadChunk chunk) {
        try {
            if (remoteService != null) {
                remoteService.saveSegment(chunk);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateStatus(int downloadId, int chunkIndex, int status, int subStatus) {
        try {
            if (remoteService != null) {
                remoteService.updateStatus(downloadId, chunkIndex, status, subStatus);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public DownloadInfo getInfoByIdAndTime(int downloadId, long key) {
        try {
            return remoteService != null ? remoteService.getInfoByIdAndTime(downloadId, key) : null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DownloadInfo findInfoByIdAndTime(int downloadId, long time) {
        try {
            return remoteService != null ? remoteService.findInfoByIdAndTime(downloadId, time) : null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DownloadInfo findLatestInfo(int downloadId) {
        try {
            return remoteService != null ? remoteService.findLatestInfo(downloadId) : null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean isDownloaded(int adId) {
        try {
            return remoteService != null ? remoteService.isDownloaded(adId) : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public DownloadInfo getInfoByTime(int downloadId, long time) {
        try {
            return remoteService != null ? remoteService.getInfoByTime(downloadId, time) : null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean containsInfo(int downloadId) {
        try {
            // The short-circuit form gives the same false result as the ternaries used elsewhere
            // when there is no proxy.
            return remoteService != null && remoteService.containsInfo(downloadId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isPaused(int downloadId) {
        try {
            return remoteService != null ? remoteService.isPaused(downloadId) : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public DownloadInfo findCompletedInfo(int downloadId) {
        try {
            return remoteService != null ? remoteService.findCompletedInfo(downloadId) : null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DownloadInfo findInfoByKey(int downloadId, long key, String cname, String url) {
        try {
            return remoteService != null ? remoteService.findInfoByKey(downloadId, key, cname, url) : null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void clearAll() {
        try {
            if (remoteService != null) {
                remoteService.clearAll();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public DownloadInfo findInfo(int downloadId, int configId) {
        try {
            return remoteService != null ? remoteService.findInfo(downloadId, configId) : null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DownloadInfo getLatestInfo(int adId, long currentTimeMillis) {
        try {
            return remoteService != null ? remoteService.getLatestInfo(adId, currentTimeMillis) : null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DownloadInfo getInfoById(int downloadId) {
        try {
            return remoteService != null ? remoteService.getInfoById(downloadId) : null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DownloadInfo findCachedInfo(int downloadId) {
        try {
            return remoteService != null ? remoteService.findCachedInfo(downloadId) : null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DownloadInfo findFailedInfo(int downloadId) {
        try {
            return remoteService != null ? remoteService.findFailedInfo(downloadId) : null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean hasInfos() {
        try {
            return remoteService != null ? remoteService.hasInfos() : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onServiceConnected(ComponentName name, final IBinder binder) {
        // Set first and the pending loss report removed, so a reconnectTask posted after an
        // earlier death does not fire now.
        connected = true;
        handler.removeCallbacks(reconnectTask);
        try {
            // asInterface wraps the binder in a proxy; if it throws, remoteService keeps its
            // previous value.
            remoteService = ICacheService.Stub.asInterface(binder);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Registration and death linking run off the calling thread on the IO executor, and the
        // future is kept so restoreCache can cancel it.
        pendingTask = com.ss.android.socialbase.downloader.downloader.DownloadManager.getIoExecutor().submit(new Runnable() {
            @Override
            public void run() {
                synchronized (CacheServiceClient.this) {
                    try {
                        if (pendingCallback != null) {
                            if (remoteService != null) {
                                remoteService.registerCallback(pendingCallback);
                            }
                        }
                    } catch (Throwable throwable) {
                        // A registration failure is logged and treated like a lost connection.
                        DownloadLogger.error(decodeText("").intern(), decodeText("").intern(), throwable);
                        if (listener != null) {
                            listener.onConnectionLost();
                        }
                    } finally {
                        // Counted down in finally so restoreCache wakes whether registration
                        // succeeded, failed or had nothing pending. The latch starts at 1, so
                        // later connections do not re-arm it.
                        connectLatch.countDown();
                        try {
                            // The death recipient is linked with flags 0, and any failure to link,
                            // such as a binder that has already died, is ignored.
                            binder.linkToDeath(new IBinder.DeathRecipient() {
                                @Override
                                public void binderDied() {
                                    // Marks the connection down, then prefers a scheduled restart.
                                    // Only when none is scheduled and a listener exists is the
                                    // loss report posted 2000 ms later.
                                    connected = false;
                                    if (scheduleReconnect()) {
                                        return;
                                    }
                                    if (listener != null) {
                                        handler.postDelayed(reconnectTask, 2000);
                                    }
                                }
                            }, 0);
                        } catch (Throwable throwable) {
                        }
                    }
                }
            }

            // Decodes an obfuscated string literal.
            private static String decodeText(String s) {
                StringBuilder builder = new StringBuilder();
                char[] cs = s.toCharArray();
                for (int i = 0; i < cs.length; i++) {
                    // Each character is mapped by its index modulo 4. Positions 0 to 2 are XORed
                    // with a fixed mask that the char cast truncates to 16 bits, and position 3 is
                    // bitwise complemented.
                    switch (i % 4) {
                        case 0:
                            {
                                builder.append((char) (cs[i] ^ 0x50885));
                                break;
                            }
                        case 1:
                            {
                                builder.append((char) (cs[i] ^ 0x59e280f9));
                                break;
                            }
                        case 2:
                            {
                                builder.append((char) (cs[i] ^ 0xd583720a));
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
        });
    }

    @Override
    public boolean insertInfo(DownloadInfo info) {
        try {
            return remoteService != null ? remoteService.insertInfo(info) : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setListener(ReconnectCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clears the proxy so the forwarding methods return neutral values until the next
        // connection. The death recipient, not this method, triggers a restart or a loss report.
        remoteService = null;
        connected = false;
    }

    /**
     * Restart attempts made in this process. Because the check is retryCount > MAX_RETRY_COUNT,
     * counts 0 through 5 all pass, which allows six restarts.
     */
    private static int retryCount = 0;
    private static final int MAX_RETRY_COUNT = 5;
    private static final long RETRY_INTERVAL_MS = 15000L;

    /**
     * Returns true only when a restart was posted. Trace: below API 26, not connected, retryCount
     * 2 and the last restart 20000 ms ago, it sets retryCount to 3, records the time and starts
     * the service after 1000 ms. A second death 10000 ms later then returns false because 10000 <
     * 15000.
     */
    private boolean scheduleReconnect() {
        long current;
        // On API 26 (O) and above, no restart is attempted here.
        if (connected || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return false;
        }

        if (retryCount > MAX_RETRY_COUNT) {
            DownloadLogger.debug(decode("").intern(), decode("").intern());
            return false;
        }

        current = System.currentTimeMillis();
        if (current - lastRetryTime < RETRY_INTERVAL_MS) {
            DownloadLogger.debug(decode("").intern(), decode("").intern());
            return false;
        }

        retryCount++;
        lastRetryTime = current;
        // The restart is delayed 1000 ms on the main looper and reuses this object as the
        // connection, so onServiceConnected runs again on success.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SqlDownloadCacheService.startCacheService(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext(), CacheServiceClient.this);
            }
        }, 1000L);
        return true;
    }

    /**
     * Released by the first connection task; restoreCache waits on it with a 5000 ms limit.
     */
    private CountDownLatch connectLatch = new CountDownLatch(1);


    @Override
    public List<DownloadInfo> findInfosByName(String pkg) {
        try {
            return remoteService != null ? remoteService.findInfosByName(pkg) : null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void updateProgress(int key, int listenerId, int id, long currentBytes) {
        try {
            if (remoteService != null) {
                remoteService.updateProgress(key, listenerId, id, currentBytes);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    @Override
    public List<DownloadInfo> getAllInfos(String name) {
        try {
            return remoteService != null ? remoteService.getAllInfos(name) : null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<DownloadInfo> getInfosByKey(String pkg) {
        try {
            return remoteService != null ? remoteService.getInfosByKey(pkg) : null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<DownloadInfo> getInfosByName(String url) {
        try {
            return remoteService != null ? remoteService.getInfosByName(url) : null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void removeInfo(int ad_id) {
        try {
            if (remoteService != null) {
                remoteService.removeInfo(ad_id);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteInfo(DownloadInfo info) {
        try {
            if (remoteService != null) {
                remoteService.deleteInfo(info);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starting the service at construction means the binder may arrive before or after callers use
     * the cache; until it arrives, the forwarding calls return their neutral values.
     */
    public CacheServiceClient() {
        SqlDownloadCacheService.startCacheService(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext(), this);
    }

    // Decodes an obfuscated string literal.
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            // Uses the same per-position scheme as the helper in the connection task, with
            // different masks.
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x315ac));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x580e305e));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0xe8accd81));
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
