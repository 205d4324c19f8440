/*
 * Implements DownloadInfoStore with an in-memory DownloadTaskStore for reads and a second copy for
 * writes. That copy is either a local persistence delegate or, when
 * DownloadUtils2.needsRemoteDispatch() holds and a service client is available, a remote client.
 * The constructor picks the delegate and then calls initialize. Initialize restores the delegate's
 * data into the cache and, when that completes, marks the store ready, which wakes callers blocked
 * in hasInfos. It then posts a delayed main-looper message, and the handler callback responds by
 * running restartWaitingTasks once on the download executor. Many lookups send the found info back
 * out, and several by-time or by-key reads resend the id's segments.
 */
package com.ss.android.socialbase.downloader.impls;

import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.downloader.DownloadInfoCache;
import com.ss.android.socialbase.downloader.downloader.DownloadInfoStore;
import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.ss.android.socialbase.downloader.downloader.DownloadQueueStore;
import com.ss.android.socialbase.downloader.downloader.DownloadServiceClient;
import com.umeng.download.pro.RestorePhase;
import com.umeng.download.pro.CompletionListener;
import com.umeng.download.pro.DownloadCacheDao;
import com.umeng.download.pro.CacheServiceClient;
import com.umeng.download.pro.DownloadLogger;
import com.umeng.download.pro.DownloadChunk;
import com.umeng.download.pro.DownloadInfo;
import com.umeng.download.pro.SettingsProvider;
import com.umeng.download.pro.WeakHandler;
import com.umeng.download.pro.DownloadUtils2;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskManager implements DownloadInfoStore {

    /**
     * In-memory copy that answers every read; the restore fills its task array and segment
     * container in place.
     */
    private final DownloadTaskStore cache = new DownloadTaskStore();

    /**
     * Makes the body of restartWaitingTasks run at most once per instance, even if the delayed
     * check is triggered again.
     */
    private volatile boolean hasRunCheck;

    /**
     * False until restore completes; written under this object's monitor in markReady and read
     * without a lock on the fast paths.
     */
    private volatile boolean isReady;

    @Override
    public DownloadInfo findInfo(int i, int i2) {
        DownloadInfo findInfo = this.cache.findInfo(i, i2);
        notifyTaskChanged(findInfo);
        return findInfo;
    }

    @Override
    public void saveSegment(DownloadChunk downloadChunk) {
        // The cache is updated first so that reads see the chunk even if the write that follows
        // goes to a remote process.
        this.cache.saveSegment(downloadChunk);
        if (DownloadUtils2.needsRemoteDispatch()) {
            // getServiceClient(true) can return null; the local delegate then takes the write, so
            // the chunk is still stored. The same fallback is used by each remote-or-local method
            // below.
            DownloadServiceClient aVar = DownloadServiceLocator.getServiceClient(true);
            if (aVar != null) {
                aVar.addDownloadChunk(downloadChunk);
            } else {
                this.downloaderDelegate.saveSegment(downloadChunk);
            }
        } else {
            this.downloaderDelegate.saveSegment(downloadChunk);
        }
    }

    @Override
    public List<DownloadInfo> getInfosByName(String str) {
        return this.cache.getInfosByName(str);
    }

    @Override
    public void updateProgress(int i, int i2, int i3, long j) {
        if (DownloadUtils2.needsRemoteDispatch()) {
            DownloadServiceClient aVar = DownloadServiceLocator.getServiceClient(true);
            if (aVar != null) {
                aVar.updateSubChunkOffset(i, i2, i3, j);
            } else {
                this.downloaderDelegate.updateProgress(i, i2, i3, j);
            }
        } else {
            this.downloaderDelegate.updateProgress(i, i2, i3, j);
        }
    }

    @Override
    public void replaceSegments(int i, List<DownloadChunk> list) {
        try {
            // The info is written before its segments, so the receiving side already has the
            // parent record when the chunks arrive; a missing info just makes insertInfo return
            // false.
            insertInfo(this.cache.getInfoById(i));
            if (list == null) {
                // A null list means all segments currently cached for the id, which is how the
                // get-by-key and get-by-time readers call it.
                list = this.cache.getSegments(i);
            }
            if (DownloadUtils2.needsRemoteDispatch()) {
                DownloadServiceClient aVar = DownloadServiceLocator.getServiceClient(true);
                if (aVar != null) {
                    aVar.updateDownloadChunks(i, list);
                } else {
                    this.downloaderDelegate.replaceSegments(i, list);
                }
            } else {
                this.downloaderDelegate.replaceSegments(i, list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasInfos() {
        if (this.isReady) {
            return true;
        }
        synchronized (this) {
            if (!this.isReady) {
                DownloadLogger.debug("DownloadTaskManager", "waiting for the store to be restored");
                try {
                    // wait releases the monitor, so markReady can take it, set the flag and wake
                    // this thread.
                    wait(5000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DownloadLogger.debug("DownloadTaskManager", "done waiting, ready: " + this.isReady);
            }
        }
        return this.isReady;
    }

    @Override
    public boolean isDownloaded(int i) {
        try {
            if (DownloadUtils2.needsRemoteDispatch()) {
                DownloadServiceClient aVar = DownloadServiceLocator.getServiceClient(true);
                if (aVar != null) {
                    aVar.removeDownloadInfo(i);
                } else {
                    this.downloaderDelegate.isDownloaded(i);
                }
            } else {
                this.downloaderDelegate.isDownloaded(i);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return this.cache.isDownloaded(i);
    }

    @Override
    public DownloadInfo getInfoByKey(int i, long j) {
        DownloadInfo infoByKey = this.cache.getInfoByKey(i, j);
        replaceSegments(i, null);
        return infoByKey;
    }

    /**
     * This field initializer runs before the constructor body, so the callback already exists when
     * the handler is built in the constructor.
     */
    private final WeakHandler.MessageCallback handlerCallback = new WeakHandler.MessageCallback() {
        @Override
        public void onMessage(Message message) {
            // message 1 runs the delayed restart check off the main thread
            if (message.what == 1) {
                // The handler runs on the main looper, so the check is moved to the download
                // executor to keep it off the main thread; its exceptions are printed and
                // swallowed.
                DownloadManager.getDownloadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DownloadTaskManager.this.restartWaitingTasks();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    /**
     * Re-queues stored downloads whose mime type is in the download monitor's pending list. It
     * returns early if the store is not ready, if the check has already run, outside the main
     * process, with no monitor, or with an empty pending list.
     */
    public void restartWaitingTasks() {
        if (!this.isReady) {
            return;
        }
        if (this.hasRunCheck) {
            DownloadLogger.debug(decodeString("").intern(), decodeString("").intern());
            return;
        }
        // Set before the process check, so a non-main process also uses up its single attempt.
        this.hasRunCheck = true;
        if (!DownloadUtils2.isMainProcess()) {
            return;
        }
        DownloadQueueStore monitor = DownloadManager.getDownloadMonitor();
        if (monitor == null) {
            return;
        }
        List<String> pendingIds = monitor.getPendingIds();
        if (pendingIds == null || pendingIds.isEmpty()) {
            return;
        }
        SparseArray<DownloadInfo> taskArray = this.cache.getTaskArray();
        if (taskArray == null) {
            return;
        }
        List<DownloadInfo> arrayList = new ArrayList<>();
        // The SparseArray is the cache's own container and is not thread-safe, so it is scanned
        // under its lock.
        synchronized (taskArray) {
            for (int i = 0; i < taskArray.size(); i++) {
                int keyAt = taskArray.keyAt(i);
                if (keyAt != 0) {
                    DownloadInfo downloadInfo = taskArray.get(keyAt);
                    // Example: an info with real status -2 is taken only if it is waiting for
                    // Wi-Fi; any other status is taken if its mime type is pending. Entries under
                    // key 0 or without a mime type are skipped.
                    if (downloadInfo != null && downloadInfo.getMimeType() != null && pendingIds.contains(downloadInfo.getMimeType()) && (downloadInfo.getRealStatus() != -2 || downloadInfo.isWaitForWifi())) {
                        // The Wi-Fi wait flag is cleared on the shared info object before it is
                        // handed to the monitor.
                        downloadInfo.setWaitForWifi(false);
                        arrayList.add(downloadInfo);
                    }
                }
            }
        }
        if (!arrayList.isEmpty()) {
            monitor.updateQueue(arrayList, 1);
        }
    }

    @Override
    public void removeInfo(int i) {
        this.cache.removeInfo(i);
        if (DownloadUtils2.needsRemoteDispatch()) {
            DownloadServiceClient aVar = DownloadServiceLocator.getServiceClient(true);
            if (aVar != null) {
                aVar.removeDownloadChunks(i);
            } else {
                this.downloaderDelegate.removeInfo(i);
            }
        } else {
            this.downloaderDelegate.removeInfo(i);
        }
    }

    @Override
    public DownloadInfo findInfoByIdAndTime(int i, long j) {
        DownloadInfo infoByTime = this.cache.findInfoByIdAndTime(i, j);
        dispatchTask(infoByTime, false);
        return infoByTime;
    }

    @Override
    public DownloadInfo getInfoByTime(int i, long j) {
        DownloadInfo infoByTime = this.cache.getInfoByTime(i, j);
        replaceSegments(i, null);
        return infoByTime;
    }

    @Override
    public List<DownloadChunk> getSegments(int i) {
        return this.cache.getSegments(i);
    }

    @Override
    public DownloadInfo findFailedInfo(int i) {
        DownloadInfo findFailedInfo = this.cache.findFailedInfo(i);
        notifyTaskChanged(findFailedInfo);
        return findFailedInfo;
    }

    /**
     * Example: with the setting off on API 28 the delay is 1000 ms; with it off below API 23 it is
     * 5000 ms; with it on it is 4000 ms. Message what 1 is the code handlerCallback acts on.
     */
    public void scheduleDelayedCheck() {
        long j = SettingsProvider.getDefault().isEnabled(decodeString("").intern()) ? 4000L : Build.VERSION.SDK_INT >= 23 ? 1000L : 5000L;
        Message obtainMessage = this.handler.obtainMessage(1);
        this.handler.sendMessageDelayed(obtainMessage, j);
    }

    @Override
    public List<DownloadInfo> getAllInfos(String str) {
        return this.cache.getAllInfos(str);
    }

    @Override
    public boolean isPaused(int i) {
        if (DownloadUtils2.needsRemoteDispatch()) {
            DownloadServiceClient aVar = DownloadServiceLocator.getServiceClient(true);
            if (aVar != null) {
                aVar.removeDownloadInfo(i);
            } else {
                this.downloaderDelegate.isPaused(i);
            }
        } else {
            this.downloaderDelegate.isPaused(i);
        }
        return this.cache.isPaused(i);
    }

    public DownloadInfoCache getDownloader() {
        return this.downloaderDelegate;
    }

    @Override
    public DownloadInfo findCachedInfo(int i) {
        DownloadInfo findCachedInfo = this.cache.findCachedInfo(i);
        notifyTaskChanged(findCachedInfo);
        return findCachedInfo;
    }

    @Override
    public List<DownloadInfo> findInfosByName(String str) {
        return this.cache.findInfosByName(str);
    }

    /**
     * With the setting off, or in the main process, the local DAO is the delegate. In other
     * processes a CacheServiceClient is used, and it swaps in a local DAO if its connection is
     * lost.
     */
    public DownloadTaskManager() {
        if (SettingsProvider.getDefault().isEnabled(decodeString("").intern())) {
            if (DownloadUtils2.isMainProcess()) {
                this.downloaderDelegate = new DownloadCacheDao();
            } else {
                CacheServiceClient dVar = new CacheServiceClient();
                dVar.setListener(new CacheServiceClient.ReconnectCallback() {
                    @Override
                    public void onConnectionLost() {
                        // From then on, writes that fall back to the delegate go to a local DAO in
                        // this process.
                        DownloadTaskManager.this.downloaderDelegate = new DownloadCacheDao();
                        Log.e(decodeLogString("").intern(), decodeLogString("").intern());
                    }

                    // Maps each char by its index mod 4: positions 0 to 2 are XORed with three
                    // constants and position 3 is inverted, with the cast keeping the low 16 bits.
                    private String decodeLogString(String s) {
                        StringBuilder builder = new StringBuilder();
                        char[] cs = s.toCharArray();
                        for (int i = 0; i < cs.length; i++) {
                            switch (i % 4) {
                                case 0:
                                    {
                                        builder.append((char) (cs[i] ^ 0x3a94b));
                                        break;
                                    }
                                case 1:
                                    {
                                        builder.append((char) (cs[i] ^ 0x583bc364));
                                        break;
                                    }
                                case 2:
                                    {
                                        builder.append((char) (cs[i] ^ 0xde32defb));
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
                this.downloaderDelegate = dVar;
            }
        } else {
            this.downloaderDelegate = new DownloadCacheDao();
        }
        // The delegate and handler must both be set before initialize, because the restore uses
        // the delegate and its completion posts through the handler.
        this.isReady = false;
        this.handler = new WeakHandler(Looper.getMainLooper(), this.handlerCallback);
        initialize();
    }

    private void markReady() {
        // The flag is set and waiters are woken under the same monitor hasInfos waits on, so a
        // waiter cannot miss the wake-up.
        synchronized (this) {
            this.isReady = true;
            notifyAll();
        }
    }

    @Override
    public DownloadInfo getInfoByIdAndTime(int i, long j) {
        DownloadInfo infoByIdAndTime = this.cache.getInfoByIdAndTime(i, j);
        replaceSegments(i, null);
        return infoByIdAndTime;
    }

    @Override
    public boolean insertInfo(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return false;
        }
        boolean inserted = this.cache.insertInfo(downloadInfo);
        notifyTaskChanged(downloadInfo);
        return inserted;
    }

    @Override
    public boolean isEmpty() {
        return this.isReady;
    }

    /**
     * Not final: the constructor sets it and the connection-lost callback may replace it later.
     */
    private DownloadInfoCache downloaderDelegate;

    /**
     * This initializer runs before the constructor body, so it does not overwrite the handler the
     * constructor creates.
     */
    private WeakHandler handler = null;

    @Override
    public void saveSegments(int i, List<DownloadChunk> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        this.cache.saveSegments(i, list);
        if (DownloadUtils2.canUseDownloadService()) {
            this.downloaderDelegate.replaceSegments(i, list);
        }
    }

    @Override
    public DownloadInfo findLatestInfo(int i) {
        DownloadInfo findLatestInfo = this.cache.findLatestInfo(i);
        notifyTaskChanged(findLatestInfo);
        return findLatestInfo;
    }

    @Override
    public DownloadInfo getInfoById(int i) {
        return this.cache.getInfoById(i);
    }

    @Override
    public void updateStatus(int i, int i2, int i3, int i4) {
        if (DownloadUtils2.needsRemoteDispatch()) {
            DownloadServiceClient aVar = DownloadServiceLocator.getServiceClient(true);
            if (aVar != null) {
                aVar.updateChunkIndex(i, i2, i3, i4);
            } else {
                this.downloaderDelegate.updateStatus(i, i2, i3, i4);
            }
        } else {
            this.downloaderDelegate.updateStatus(i, i2, i3, i4);
        }
    }

    /**
     * Phase b is reported before the restore starts and phase c after it completes. Ready-marking
     * and the delayed check happen only in the completion callback, which may run later on another
     * thread.
     */
    public void initialize() {
        DownloadManager.dispatchStatus(RestorePhase.b);
        // The cache's own task array and segment container are passed in, so the delegate fills
        // the cache directly.
        this.downloaderDelegate.restoreCache(this.cache.getTaskArray(), this.cache.getSegments(), new CompletionListener() {
            @Override
            public void onComplete() {
                DownloadTaskManager.this.markReady();
                DownloadTaskManager.this.scheduleDelayedCheck();
                DownloadManager.dispatchStatus(RestorePhase.c);
            }
        });
    }

    public DownloadTaskStore getCache() {
        return this.cache;
    }

    @Override
    public void deleteSegment(DownloadChunk downloadChunk) {
        if (DownloadUtils2.needsRemoteDispatch()) {
            DownloadServiceClient aVar = DownloadServiceLocator.getServiceClient(true);
            if (aVar != null) {
                aVar.addDownloadChunk(downloadChunk);
            } else {
                this.downloaderDelegate.saveSegment(downloadChunk);
            }
        } else {
            this.downloaderDelegate.saveSegment(downloadChunk);
        }
    }

    private void notifyTaskChanged(DownloadInfo downloadInfo) {
        // Always uses the forwarding mode that also reaches the remote client.
        dispatchTask(downloadInfo, true);
    }

    /**
     * When remote dispatch is needed, the info is sent to the remote client only if the flag is
     * true, with the local delegate as fallback, and nothing is sent when it is false. Without
     * remote dispatch, the info always goes to the local delegate.
     */
    private void dispatchTask(DownloadInfo downloadInfo, boolean z) {
        if (downloadInfo == null) {
            return;
        }
        if (DownloadUtils2.needsRemoteDispatch()) {
            if (z) {
                DownloadServiceClient aVar = DownloadServiceLocator.getServiceClient(true);
                if (aVar != null) {
                    aVar.updateDownloadInfo(downloadInfo);
                } else {
                    this.downloaderDelegate.insertInfo(downloadInfo);
                }
            }
        } else {
            this.downloaderDelegate.insertInfo(downloadInfo);
        }
    }

    @Override
    public void clearAll() {
        // A SQLiteException from the cache is printed so that clearing remotely or in the delegate
        // still runs.
        try {
            this.cache.clearAll();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        if (DownloadUtils2.needsRemoteDispatch()) {
            DownloadServiceClient aVar = DownloadServiceLocator.getServiceClient(true);
            if (aVar != null) {
                aVar.clearAllData();
            } else {
                this.downloaderDelegate.clearAll();
            }
        } else {
            this.downloaderDelegate.clearAll();
        }
    }

    @Override
    public void deleteInfo(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return;
        }
        this.cache.insertInfo(downloadInfo);
    }

    @Override
    public DownloadInfo findInfoByKey(int i, long j, String str, String str2) {
        DownloadInfo findInfoByKey = this.cache.findInfoByKey(i, j, str, str2);
        notifyTaskChanged(findInfoByKey);
        return findInfoByKey;
    }

    @Override
    public DownloadInfo getLatestInfo(int i, long j) {
        DownloadInfo latestInfo = this.cache.getLatestInfo(i, j);
        replaceSegments(i, null);
        return latestInfo;
    }

    @Override
    public DownloadInfo findCompletedInfo(int i) {
        DownloadInfo findCompletedInfo = this.cache.findCompletedInfo(i);
        notifyTaskChanged(findCompletedInfo);
        return findCompletedInfo;
    }

    @Override
    public void updateBytes(int i, int i2, long j) {
        // The cache offset is updated first, then the remote client or the delegate receives the
        // same offset.
        this.cache.updateBytes(i, i2, j);
        if (DownloadUtils2.needsRemoteDispatch()) {
            DownloadServiceClient aVar = DownloadServiceLocator.getServiceClient(true);
            if (aVar != null) {
                aVar.updateChunkOffset(i, i2, j);
            } else {
                this.downloaderDelegate.updateBytes(i, i2, j);
            }
        } else {
            this.downloaderDelegate.updateBytes(i, i2, j);
        }
    }

    @Override
    public List<DownloadInfo> getInfosByKey(String str) {
        return this.cache.getInfosByKey(str);
    }

    @Override
    public boolean containsInfo(int i) {
        return this.cache.containsInfo(i);
    }

    @Override
    public void resetCache() {
        this.cache.resetCache();
    }

    /**
     * Maps each char by its index mod 4: positions 0 to 2 are XORed with three constants and
     * position 3 is bitwise inverted, with the cast keeping the low 16 bits.
     */
    private static String decodeString(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x436ac));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x5872a63c));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0x8717bbb5));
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
