/*
 * Every incoming call goes to the client that DownloadServiceLocator returns for this process,
 * which is a DefaultDownloader, so the independent process does its work through the same cache,
 * store and controller as a single-process setup. Ids, flags, DownloadInfo and DownloadChunk
 * records, and lists pass through unchanged. Listener modes arrive as ints and are turned into
 * DownloadMode. Objects returned to the caller are wrapped in the opposite direction from the
 * incoming callbacks. setBackground is the only call that reaches no client.
 */
package com.ss.android.socialbase.downloader.impls;

import android.app.Notification;

import com.ss.android.socialbase.downloader.downloader.DownloadServiceClient;
import com.ss.android.socialbase.downloader.downloader.IDownloadService;
import com.umeng.download.pro.DownloadChunk;
import com.umeng.download.pro.DownloadInfo;
import com.umeng.download.pro.DownloadUtils2;
import com.umeng.download.pro.ICallbackService;
import com.umeng.download.pro.IProgressService;
import com.umeng.download.pro.IRemoteService;
import com.umeng.download.pro.IdentityProvider;
import com.umeng.download.pro.RemoteAdapters;
import com.umeng.download.pro.RemoteService;
import com.umeng.download.pro.UriProvider;

import java.util.List;

/**
 * The server side of IDownloadService in the independent download process: each call runs on that process's own
 * download client, with the callbacks that cross the binder turned back into local ones by RemoteAdapters.
 */
public class DownloadServiceBinder extends IDownloadService.DownloadServiceStub {

    /**
     * Looked up on every call rather than stored. After the first call, getServiceClient(false)
     * keeps returning the same instance.
     */
    private static DownloadServiceClient local() {
        return DownloadServiceLocator.getServiceClient(false);
    }

    @Override
    public void addDownloadChunk(DownloadChunk a0) {
        local().addDownloadChunk(a0);
    }

    @Override
    public void addDownloadListener(int id, int a1, IRemoteService a2, int a3, boolean a4, boolean a5) {
        // The int mode becomes a DownloadMode through DownloadUtils2, and the remote listener is
        // wrapped so the cache sees an ordinary DownloadListener. DefaultDownloader then replaces
        // the a4 flag with false.
        local().addDownloadListener(id, a1, RemoteAdapters.wrapTaskListener(a2), DownloadUtils2.toDownloadMode(a3), a4, a5);
    }

    @Override
    public boolean canResume(int id) {
        return local().canResume(id);
    }

    @Override
    public void cancel(int id) {
        local().cancel(id);
    }

    @Override
    public void clearAllData() {
        local().clearAllData();
    }

    @Override
    public void deleteDownload(int id, boolean a1) {
        local().deleteDownload(id, a1);
    }

    @Override
    public DownloadInfo findDownloadInfo(String a0, String a1) {
        return local().findDownloadInfo(a0, a1);
    }

    @Override
    public void forceDeleteDownload(int id, boolean a1) {
        local().forceDeleteDownload(id, a1);
    }

    @Override
    public List<DownloadInfo> getActiveDownloads(String a0) {
        return local().getActiveDownloads(a0);
    }

    @Override
    public List<DownloadChunk> getDownloadChunks(int id) {
        return local().getDownloadChunks(id);
    }

    @Override
    public UriProvider getDownloadHandler(int id) {
        // Returned objects are converted as well: the local DownloadHandler is wrapped into the
        // UriProvider type that this interface returns.
        return RemoteAdapters.wrapUriCallback(local().getDownloadHandler(id));
    }

    @Override
    public int getDownloadId(String a0, String a1) {
        return local().getDownloadId(a0, a1);
    }

    @Override
    public DownloadInfo getDownloadInfo(int id) {
        return local().getDownloadInfo(id);
    }

    @Override
    public long getDownloadedBytes(int id) {
        return local().getDownloadedBytes(id);
    }

    @Override
    public List<DownloadInfo> getDownloadsByUrl(String a0) {
        return local().getDownloadsByUrl(a0);
    }

    @Override
    public List<DownloadInfo> getFailedDownloads(String a0) {
        return local().getFailedDownloads(a0);
    }

    @Override
    public int getRetryCount(int id) {
        return local().getRetryCount(id);
    }

    @Override
    public int getStatus(int id) {
        return local().getStatus(id);
    }

    @Override
    public IdentityProvider getStatusListener(int id) {
        // The local status listener from the cache is wrapped into an IdentityProvider before
        // crossing back to the caller.
        return RemoteAdapters.wrapIdentityCallback(local().getStatusListener(id));
    }

    @Override
    public List<DownloadInfo> getSuccessfulDownloads(String a0) {
        return local().getSuccessfulDownloads(a0);
    }

    @Override
    public List<DownloadInfo> getUnfinishedDownloads(String a0) {
        return local().getUnfinishedDownloads(a0);
    }

    @Override
    public ICallbackService getVerifier(int id) {
        // The local verifier is wrapped into an ICallbackService in the same way before it is
        // returned.
        return RemoteAdapters.wrapVerifier(local().getVerifier(id));
    }

    @Override
    public boolean hasActiveDownloads() {
        return local().hasActiveDownloads();
    }

    @Override
    public boolean isDownloadStarted(int id) {
        return local().isDownloadStarted(id);
    }

    @Override
    public boolean isDownloading(int id) {
        return local().isDownloading(id);
    }

    @Override
    public boolean isServiceAlive() {
        return local().isServiceAlive();
    }

    @Override
    public boolean isServiceConnected() {
        return local().isServiceConnected();
    }

    @Override
    public boolean isTaskActive(int id) {
        return local().isTaskActive(id);
    }

    @Override
    public boolean isTaskInQueue(int id) {
        return local().isTaskInQueue(id);
    }

    @Override
    public void pause(int id) {
        local().pause(id);
    }

    @Override
    public void pauseAll() {
        local().pauseAll();
    }

    @Override
    public void pauseDownloads(List<String> a0) {
        local().pauseDownloads(a0);
    }

    @Override
    public void removeDownloadChunks(int id) {
        local().removeDownloadChunks(id);
    }

    @Override
    public void removeDownloadInfo(int id) {
        local().removeDownloadInfo(id);
    }

    @Override
    public void removeDownloadListener(int id, int a1, IRemoteService a2, int a3, boolean a4) {
        // Uses the same listener and mode conversions as addDownloadListener. The wrapped listener
        // reaches the cache's setListener with the removal flag set to true.
        local().removeDownloadListener(id, a1, RemoteAdapters.wrapTaskListener(a2), DownloadUtils2.toDownloadMode(a3), a4);
    }

    @Override
    public void removeServiceTask(int id) {
        local().removeServiceTask(id);
    }

    @Override
    public void restart(int id) {
        local().restart(id);
    }

    @Override
    public void resumeDownloads(List<String> a0) {
        local().resumeDownloads(a0);
    }

    @Override
    public void saveDownloadChunks(int id, List<DownloadChunk> a1) {
        local().saveDownloadChunks(id, a1);
    }

    @Override
    public boolean saveDownloadInfo(DownloadInfo a0) {
        return local().saveDownloadInfo(a0);
    }

    @Override
    public void setAutoResume(int id, boolean a1) {
        local().setAutoResume(id, a1);
    }

    @Override
    public void setBackground(int id, boolean a1) {
        // No task here keeps a background flag, and the task's auto-resume flag is another transaction's.
    }

    @Override
    public void setDownloadListener(int id, int a1, IRemoteService a2, int a3, boolean a4) {
        // Uses the same conversions as addDownloadListener. DefaultDownloader passes false as the
        // final flag here, which is what separates this call from a removal.
        local().setDownloadListener(id, a1, RemoteAdapters.wrapTaskListener(a2), DownloadUtils2.toDownloadMode(a3), a4);
    }

    @Override
    public void setDownloadSpeedLimit(int id, long a1) {
        local().setDownloadSpeedLimit(id, a1);
    }

    @Override
    public void setProgressListener(IProgressService a0) {
        // The wrapped progress service ends up in DefaultDownloader's volatile progressListener
        // field.
        local().setProgressListener(RemoteAdapters.wrapProgressListener(a0));
    }

    @Override
    public void setStatusListener(int id, IdentityProvider a1) {
        // The incoming IdentityProvider is converted back into a local DownloadStatusListener2 for
        // the cache.
        local().setStatusListener(id, RemoteAdapters.wrapIdentityProvider(a1));
    }

    @Override
    public void startForeground(int id, Notification a1) {
        local().startForeground(id, a1);
    }

    @Override
    public void stopService(boolean a0) {
        // The remote call carries one flag, which is sent as stopServiceIfNoDownloading with
        // exitProcess fixed to false. DefaultDownloader ignores both and tells the controller to
        // stop.
        local().stopService(false, a0);
    }

    @Override
    public void tryDownload(RemoteService a0) {
        // The remote bundle is rebuilt into a DownloadRequest2, which DefaultDownloader then
        // registers with the controller.
        local().tryDownload(RemoteAdapters.wrapTaskBundle(a0));
    }

    @Override
    public void updateChunkIndex(int id, int a1, int a2, int a3) {
        local().updateChunkIndex(id, a1, a2, a3);
    }

    @Override
    public void updateChunkOffset(int id, int a1, long a2) {
        local().updateChunkOffset(id, a1, a2);
    }

    @Override
    public void updateDownloadChunks(int id, List<DownloadChunk> a1) {
        local().updateDownloadChunks(id, a1);
    }

    @Override
    public boolean updateDownloadInfo(DownloadInfo a0) {
        return local().updateDownloadInfo(a0);
    }

    @Override
    public void updateStatus(int id, int a1) {
        local().updateStatus(id, a1);
    }

    @Override
    public void updateSubChunkOffset(int id, int a1, int a2, long a3) {
        local().updateSubChunkOffset(id, a1, a2, a3);
    }
}
