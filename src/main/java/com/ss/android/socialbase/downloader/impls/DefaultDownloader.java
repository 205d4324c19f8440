/*
 * Implements DownloadServiceClient for the current process by passing each call to one of three
 * helpers, fetched from DownloadManager on every call. The task cache handles running tasks and
 * their listeners, the info store handles saved records and chunks, and the service controller
 * handles the service itself. The only state kept is the progress listener. The getters built on
 * getDownloadInfo turn an unknown id into null, 0 or false instead of failing.
 * DownloadServiceLocator hands out one shared instance, and DownloadServiceBinder runs remote
 * calls through that same instance.
 */
package com.ss.android.socialbase.downloader.impls;

import android.app.Notification;

import com.ss.android.socialbase.downloader.downloader.DownloadInfoStore;
import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.ss.android.socialbase.downloader.downloader.DownloadServiceClient;
import com.ss.android.socialbase.downloader.downloader.DownloadServiceController;
import com.umeng.download.pro.DownloadChunk;
import com.umeng.download.pro.DownloadHandler;
import com.umeng.download.pro.DownloadInfo;
import com.umeng.download.pro.DownloadListener;
import com.umeng.download.pro.DownloadMode;
import com.umeng.download.pro.DownloadRequest2;
import com.umeng.download.pro.DownloadStatusListener2;
import com.umeng.download.pro.ProgressListener;
import com.umeng.download.pro.Verifier;

import java.util.ArrayList;
import java.util.List;

/**
 * The download client of this process: it runs tasks through the local download service and its task
 * cache, and keeps their records in the downloader's store.
 */
public class DefaultDownloader implements DownloadServiceClient {

    /**
     * Volatile, so a listener set from one thread is visible to any other thread that reads the
     * field.
     */
    private volatile ProgressListener progressListener;

    /**
     * The helpers are looked up on each call rather than kept in fields, so this client always
     * uses whatever instance DownloadManager holds at that moment.
     */
    private static AbstractTaskCache cache() {
        return DownloadManager.getDownloadDbHelper();
    }

    private static DownloadInfoStore store() {
        return DownloadManager.getDownloadInfoManager();
    }

    private static DownloadServiceController controller() {
        return DownloadManager.getDownloadInfoProvider();
    }

    @Override
    public void cancelDownload(DownloadRequest2 request) {
        // Requests enter and leave through the controller, not the cache. Cancelling calls
        // unregisterListener, and tryDownload below calls registerListener with the same request.
        controller().unregisterListener(request);
    }

    @Override
    public void tryDownload(DownloadRequest2 request) {
        controller().registerListener(request);
    }

    @Override
    public void startService() {
        DownloadManager.startService2();
    }

    @Override
    public void removeServiceTask(int downloadId) {
        cache().pauseWaitingTask(downloadId);
    }

    @Override
    public boolean isIndependentProcessEnabled() {
        // Always false, because this is the in-process client that DownloadServiceLocator returns
        // when it is not asked for the independent process.
        return false;
    }

    @Override
    public boolean isServiceConnected() {
        return controller().isForeground();
    }

    @Override
    public void pauseAll() {
        // Matches pause below: the cache's restart-named calls are the ones reached when pausing.
        cache().restartAllTasks();
    }

    @Override
    public void clearAllData() {
        store().clearAll();
    }

    @Override
    public void stopService(boolean exitProcess, boolean stopServiceIfNoDownloading) {
        // Both flags are ignored; the controller stops itself whatever they say.
        controller().stopSelfSafely();
    }

    @Override
    public boolean isServiceAlive() {
        return controller().isRunning();
    }

    @Override
    public boolean hasActiveDownloads() {
        return !cache().getAllTaskIds().isEmpty();
    }

    @Override
    public void startForeground(int id, Notification notification) {
        controller().startForegroundNotify(id, notification);
    }

    @Override
    public boolean isDownloadStarted(int downloadId) {
        return cache().hasTask(downloadId);
    }

    @Override
    public DownloadInfo getDownloadInfo(int downloadId) {
        // The id-based getters below that read a task's status, retry count, byte count or paused
        // state all go through this cache lookup.
        return cache().getCachedInfo(downloadId);
    }

    @Override
    public List<DownloadInfo> getDownloadsByUrl(String url) {
        return cache().loadTasksByUrl(url);
    }

    @Override
    public List<DownloadInfo> getSuccessfulDownloads(String name) {
        // The successful, unfinished and failed lists come from three different store queries,
        // while getActiveDownloads and getDownloadsByUrl read the cache.
        return store().getAllInfos(name);
    }

    @Override
    public List<DownloadInfo> getUnfinishedDownloads(String name) {
        return store().getInfosByKey(name);
    }

    @Override
    public List<DownloadInfo> getActiveDownloads(String name) {
        return cache().findTasksByUrl(name);
    }

    @Override
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public DownloadStatusListener2 getStatusListener(int downloadId) {
        // The cache supplies this status listener and the verifier and handler below.
        // DownloadServiceBinder wraps each of them before returning them across the binder.
        return cache().getDownloadInfo(downloadId);
    }

    @Override
    public Verifier getVerifier(int downloadId) {
        return cache().getTaskStats(downloadId);
    }

    @Override
    public DownloadHandler getDownloadHandler(int downloadId) {
        return cache().getTaskChunks(downloadId);
    }

    @Override
    public List<DownloadInfo> getFailedDownloads(String name) {
        return store().getInfosByName(name);
    }

    @Override
    public void addDownloadListener(int downloadId, int chunkIndex, DownloadListener listener, DownloadMode mode,
                                    boolean independentProcess, boolean oldTask) {
        // The caller's independentProcess flag is not passed on; the cache always gets false in
        // that position, while oldTask is passed through unchanged.
        cache().setListenerAndNotify(downloadId, chunkIndex, listener, mode, false, oldTask);
    }

    @Override
    public void removeDownloadListener(int downloadId, int chunkIndex, DownloadListener listener, DownloadMode mode,
                                       boolean independentProcess) {
        // Removing and setting a listener use the same cache call. The final argument, true here
        // and false in setDownloadListener, is the only thing that tells them apart.
        cache().setListener(downloadId, chunkIndex, listener, mode, true);
    }

    @Override
    public void setDownloadListener(int downloadId, int chunkIndex, DownloadListener listener, DownloadMode mode,
                                    boolean independentProcess) {
        cache().setListener(downloadId, chunkIndex, listener, mode, false);
    }

    @Override
    public void updateSubChunkOffset(int downloadId, int chunkIndex, int lastId, long range) {
        // Sub-chunk progress is written straight to the store, not through the cache.
        store().updateProgress(downloadId, chunkIndex, lastId, range);
    }

    @Override
    public void cancel(int id) {
        cache().cancelTask(id, false);
    }

    /** Runs a paused or failed task again (the cache's pauseTask puts it back on the queue). */
    @Override
    public void restart(int id) {
        cache().pauseTask(id);
    }

    /** Pauses a running task (the cache's restartTask stops its runner and marks it paused). */
    @Override
    public void pause(int id) {
        cache().restartTask(id);
    }

    @Override
    public boolean isDownloading(int id) {
        return cache().isTaskActive(id);
    }

    @Override
    public boolean canResume(int id) {
        DownloadInfo info = getDownloadInfo(id);
        // Only a task the cache knows and whose status is paused can resume. An unknown id gives
        // false.
        return info != null && info.isPausedStatus();
    }

    @Override
    public boolean isTaskActive(int id) {
        return cache().isTaskActive(id);
    }

    @Override
    public boolean isTaskInQueue(int downloadId) {
        return cache().hasTask(downloadId);
    }

    @Override
    public int getStatus(int downloadId) {
        DownloadInfo info = getDownloadInfo(downloadId);
        // An unknown id gives status 0.
        return info == null ? 0 : info.getStatus();
    }

    @Override
    public boolean updateDownloadInfo(DownloadInfo downloadInfo) {
        // updateDownloadInfo, saveDownloadInfo and syncDownloadInfo all insert the same record
        // into the store; only the sync variant discards the result.
        return store().insertInfo(downloadInfo);
    }

    @Override
    public boolean saveDownloadInfo(DownloadInfo downloadInfo) {
        return store().insertInfo(downloadInfo);
    }

    @Override
    public void syncDownloadInfo(DownloadInfo downloadInfo) {
        store().insertInfo(downloadInfo);
    }

    @Override
    public void removeDownloadInfo(int downloadId) {
        store().removeInfo(downloadId);
    }

    @Override
    public void removeDownloadChunks(int downloadId) {
        // Chunks are removed by replacing the saved list with an empty one.
        store().replaceSegments(downloadId, new ArrayList<DownloadChunk>());
    }

    @Override
    public void deleteDownload(int downloadId, boolean deleteFile) {
        cache().cancelTaskAndDelete(downloadId, deleteFile);
    }

    @Override
    public void forceDeleteDownload(int downloadId, boolean deleteFile) {
        cache().resetTask(downloadId, deleteFile);
    }

    /** Turns a task's auto resume on or off; turning it on resumes the task now. */
    @Override
    public void setAutoResume(int downloadId, boolean enabled) {
        DownloadInfo info = getDownloadInfo(downloadId);
        if (info != null) {
            info.setAutoResumed(enabled);
        }
        // The restart runs even when no cached info was found. For example, enabling auto resume
        // on an unknown id 7 still reaches the cache's pauseTask(7).
        if (enabled) {
            restart(downloadId);
        }
    }

    @Override
    public List<DownloadChunk> getDownloadChunks(int downloadId) {
        return store().getSegments(downloadId);
    }

    @Override
    public void addDownloadChunk(DownloadChunk downloadChunk) {
        store().saveSegment(downloadChunk);
    }

    @Override
    public void saveDownloadChunks(int downloadId, List<DownloadChunk> downloadChunkList) {
        store().saveSegments(downloadId, downloadChunkList);
    }

    @Override
    public void updateChunkOffset(int downloadId, int chunkIndex, long offset) {
        store().updateBytes(downloadId, chunkIndex, offset);
    }

    @Override
    public void setDownloadSpeedLimit(int downloadId, long speed) {
        cache().setTaskSizeAndStatus(downloadId, speed);
    }

    @Override
    public void updateDownloadChunks(int downloadId, List<DownloadChunk> downloadChunkList) {
        store().replaceSegments(downloadId, downloadChunkList);
    }

    @Override
    public void setStatusListener(int downloadId, DownloadStatusListener2 listener) {
        cache().setDownloadInfoListener(downloadId, listener);
    }

    @Override
    public void updateChunkIndex(int downloadId, int cur, int count, int lastId) {
        store().updateStatus(downloadId, cur, count, lastId);
    }

    @Override
    public void pauseDownloads(List<String> names) {
        cache().pauseTasks(names);
    }

    @Override
    public void resumeDownloads(List<String> names) {
        cache().resumeTasks(names);
    }

    @Override
    public void updateStatus(int downloadId, int status) {
        cache().updateStatus(downloadId, status);
    }

    @Override
    public int getRetryCount(int id) {
        DownloadInfo info = getDownloadInfo(id);
        return info == null ? 0 : info.getRetryCount();
    }

    @Override
    public long getDownloadedBytes(int id) {
        DownloadInfo info = getDownloadInfo(id);
        // An unknown id gives 0 bytes, the same value a task with no progress would report.
        return info == null ? 0 : info.getDownloadedBytes();
    }

    @Override
    public int getDownloadId(String url, String path) {
        // The id for a url and path pair comes from DownloadManager.getConfigValue.
        // findDownloadInfo then looks that id up in the cache and returns null when nothing is
        // cached under it.
        return DownloadManager.getConfigValue(url, path);
    }

    @Override
    public DownloadInfo findDownloadInfo(String url, String path) {
        return getDownloadInfo(getDownloadId(url, path));
    }
}
