/*
 * Routes the downloader API to a download service that runs in a separate process, reached through
 * a binder proxy, and switches to local code whenever that proxy is absent. The controller from
 * DownloadManager.getDownloadInfoHelper receives this object as its connection. onConnected stores
 * the proxy in remoteDownloader and onDisconnected clears it. Nearly every method reads that field
 * first. With a proxy, the call goes across the process boundary; a RemoteException is printed and
 * turned into a default result. Without one, the call goes to a local DefaultDownloader, to
 * DownloadCenter, or does nothing, depending on the method.
 */
package com.ss.android.socialbase.downloader.impls;

import android.app.Notification;
import android.os.IBinder;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadServiceClient;
import com.ss.android.socialbase.downloader.downloader.DownloadServiceController;
import com.ss.android.socialbase.downloader.downloader.DownloadManager2;
import com.ss.android.socialbase.downloader.downloader.IndependentProcessDownloadService;
import com.ss.android.socialbase.downloader.downloader.IDownloadService;
import com.ss.android.socialbase.downloader.downloader.DownloadServiceConnection;
import com.umeng.download.pro.DownloadChunk;
import com.umeng.download.pro.DownloadHandler;
import com.umeng.download.pro.DownloadInfo;
import com.umeng.download.pro.DownloadLogger;
import com.umeng.download.pro.DownloadMode;
import com.umeng.download.pro.DownloadRequest2;
import com.umeng.download.pro.DownloadStatusListener2;
import com.umeng.download.pro.DownloadUtils2;
import com.umeng.download.pro.ProgressListener;
import com.umeng.download.pro.RemoteAdapters;
import com.umeng.download.pro.DownloadListener;
import com.umeng.download.pro.Verifier;

import java.util.List;

/**
 * Implements both the client API used by callers and the connection callbacks, so the same
 * instance serves requests and learns when the remote proxy appears or goes away.
 */
public class ProcessDownloaderClient implements DownloadServiceClient, DownloadServiceConnection {

    /**
     * Written by the connection callbacks and read by every proxied call, possibly on other
     * threads; volatile makes a new or cleared proxy visible to those readers without locking.
     * Null means "not connected".
     */
    private volatile IDownloadService remoteDownloader;
    /**
     * Created eagerly, so the local path is usable before any connection exists. It is the target
     * of the fallback branches whenever remoteDownloader is null.
     */
    private DownloadServiceClient fallbackDownloader = new DefaultDownloader();
    /**
     * Handles service lifecycle and task registration independently of the binder proxy, so the
     * methods that use it work whether or not a connection exists.
     */
    private DownloadServiceController<IndependentProcessDownloadService> serviceConnector;

    private static final String logTag = "";

    /**
     * Registering this object as the controller's DownloadServiceConnection is what lets
     * onConnected and onDisconnected run and update remoteDownloader.
     */
    public ProcessDownloaderClient() {
        serviceConnector = DownloadManager.getDownloadInfoHelper();
        serviceConnector.setConnection(this);
    }

    /**
     * A null request is ignored. Cancellation goes to the controller's unregisterListener, not
     * across the binder, so it does not depend on remoteDownloader.
     */
    @Override
    public void cancelDownload(DownloadRequest2 request) {
        if(request == null) {
            return;
        }

        if(serviceConnector != null) {
            serviceConnector.unregisterListener(request);
        }
    }

    /**
     * Same path as cancelDownload, but through registerListener. A null request is dropped
     * silently.
     */
    @Override
    public void tryDownload(DownloadRequest2 request) {
        if(request == null) {
            return;
        }

        if(serviceConnector != null) {
            serviceConnector.registerListener(request);
        }
    }

    /**
     * Nothing here sets remoteDownloader; only onConnected and onDisconnected change it, so
     * isServiceConnected may still be false right after this returns.
     */
    @Override
    public void startService() {
        if(serviceConnector != null) {
            serviceConnector.onCreate();
        }

    }

    /**
     * Forwards the id to the controller's handleStart rather than to the remote proxy.
     */
    @Override
    public void removeServiceTask(int downloadId) {
        if(serviceConnector != null) {
            serviceConnector.handleStart(downloadId);
        }
    }

    @Override
    public boolean isIndependentProcessEnabled() {
        return DownloadManager.isIndependentProcessEnabled();
    }

    /**
     * Reports only whether a proxy is held; it makes no remote call. Use isServiceAlive to query
     * the remote side.
     */
    @Override
    public boolean isServiceConnected() {
        return remoteDownloader != null;
    }

    /**
     * After this, every method takes its disconnected branch: fallback, default value, or no-op.
     */
    @Override
    public void onDisconnected() {
        remoteDownloader = null;
    }

    /**
     * Has no local fallback. While disconnected, nothing is paused.
     */
    @Override
    public void pauseAll() {
        if(remoteDownloader == null) {
            return;
        }

        try {
            remoteDownloader.pauseAll();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears whichever store is current. While disconnected only the local fallback store is
     * cleared, and the remote one is untouched.
     */
    @Override
    public void clearAllData() {
        if(remoteDownloader == null) {
            fallbackDownloader.clearAllData();
        } else {
            try {
                remoteDownloader.clearAllData();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * exitProcess is not passed on; only stopServiceIfNoDownloading reaches the remote service.
     * The disconnected branch only logs.
     */
    @Override
    public void stopService(boolean exitProcess, boolean stopServiceIfNoDownloading) {
        if(remoteDownloader == null) {
            DownloadLogger.debug(logTag, decodeString("").intern());
        } else {
            DownloadLogger.info(logTag, decodeString("").intern());
            try {
                remoteDownloader.stopService(stopServiceIfNoDownloading);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns false in two cases: when no proxy is held and when the remote call throws, so
     * callers cannot tell them apart.
     */
    @Override
    public boolean isServiceAlive() {
        if(remoteDownloader == null) {
            DownloadLogger.debug(logTag, decodeString("").intern());
            return false;
        }

        DownloadLogger.info(logTag, decodeString("").intern());
        try {
            return remoteDownloader.isServiceAlive();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Asymmetric: disconnected asks the local fallback, but a failed remote call returns false
     * without consulting it.
     */
    @Override
    public boolean hasActiveDownloads() {
        if(remoteDownloader == null) {
            return fallbackDownloader.hasActiveDownloads();
        }

        try {
            return remoteDownloader.hasActiveDownloads();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The notification is forwarded only when connected; the id is appended to the log message.
     * Disconnected calls are logged and dropped.
     */
    @Override
    public void startForeground(final int id, final Notification notification) {
        if(remoteDownloader == null) {
            DownloadLogger.debug(logTag, decodeString("").intern());
        } else {

            DownloadLogger.info(logTag, decodeString("").intern() + id);
            try {
                remoteDownloader.startForeground(id, notification);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No fallback: false means either not started, not connected, or the remote call failed.
     */
    @Override
    public boolean isDownloadStarted(int downloadId) {
        if(remoteDownloader == null) {
            return false;
        }

        try {
            return remoteDownloader.isDownloadStarted(downloadId);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Disconnected reads come from the local store; a failed remote read yields null, so callers
     * must handle null on both kinds of failure.
     */
    @Override
    public DownloadInfo getDownloadInfo(int downloadId) {
        if(remoteDownloader == null) {
            return fallbackDownloader.getDownloadInfo(downloadId);
        }

        try {
            return remoteDownloader.getDownloadInfo(downloadId);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same routing as getDownloadInfo: local list when disconnected, null when the remote call
     * throws.
     */
    @Override
    public List<DownloadInfo> getDownloadsByUrl(String url) {
        if(remoteDownloader == null) {
            return fallbackDownloader.getDownloadsByUrl(url);
        }

        try {
            return remoteDownloader.getDownloadsByUrl(url);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<DownloadInfo> getSuccessfulDownloads(String name) {

        if(remoteDownloader == null) {
            return fallbackDownloader.getSuccessfulDownloads(name);
        }

        try {
            return remoteDownloader.getSuccessfulDownloads(name);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<DownloadInfo> getUnfinishedDownloads(String name) {

        if(remoteDownloader == null) {
            return fallbackDownloader.getUnfinishedDownloads(name);
        }

        try {
            return remoteDownloader.getUnfinishedDownloads(name);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the other list queries, there is no local fallback, so null is returned whenever the
     * proxy is missing or fails.
     */
    @Override
    public List<DownloadInfo> getActiveDownloads(String name) {
        if(remoteDownloader != null) {
            try {
                return remoteDownloader.getActiveDownloads(name);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The local listener is wrapped by RemoteAdapters so it can be sent over the binder. If called
     * before onConnected, the listener is silently discarded and never registered.
     */
    @Override
    public void setProgressListener(final ProgressListener progressListener) {
        if(remoteDownloader != null) {
            try {
                remoteDownloader.setProgressListener(RemoteAdapters.wrapProgressCallback(progressListener));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The remote returns its own listener object, which RemoteAdapters wraps back into the local
     * interface type. Null when disconnected or on failure.
     */
    @Override
    public DownloadStatusListener2 getStatusListener(int downloadId) {

        if(remoteDownloader != null) {
            try {
                return RemoteAdapters.wrapIdentityProvider(remoteDownloader.getStatusListener(downloadId));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same pattern as getStatusListener, with the verifier wrapper.
     */
    @Override
    public Verifier getVerifier(int downloadId) {
        if(remoteDownloader != null) {
            try {
                return RemoteAdapters.wrapCheckCallback(remoteDownloader.getVerifier(downloadId));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public DownloadHandler getDownloadHandler(int downloadId) {
        if(remoteDownloader != null) {
            try {
                return RemoteAdapters.wrapUriProvider(remoteDownloader.getDownloadHandler(downloadId));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public List<DownloadInfo> getFailedDownloads(String name) {
        if(remoteDownloader == null) {
            return fallbackDownloader.getFailedDownloads(name);
        }

        try {
            return remoteDownloader.getFailedDownloads(name);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Callbacks cross the process boundary, so there is nothing to register locally when
     * disconnected. The wrapper's flag is true for every mode except SECONDARY. The mode is sent
     * as its ordinal, so reordering DownloadMode constants changes the integer the remote side
     * receives. mode must not be null because ordinal() is called on it.
     */
    @Override
    public void addDownloadListener(int downloadId, int chunkIndex, DownloadListener exchanger, DownloadMode mode, boolean independentProcess, boolean oldTask) {
        if(remoteDownloader == null) {
            return;
        }

        try {
            remoteDownloader.addDownloadListener(downloadId, chunkIndex, RemoteAdapters.wrapTaskCallback(exchanger, mode != DownloadMode.SECONDARY), mode.ordinal(), independentProcess, oldTask);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same wrapping and ordinal encoding as addDownloadListener; the oldTask flag is not
     * part of removal.
     */
    @Override
    public void removeDownloadListener(int downloadId, int chunkIndex, DownloadListener exchanger, DownloadMode mode, boolean independentProcess) {
        if(remoteDownloader == null) {
            return;
        }
        try {
            remoteDownloader.removeDownloadListener(downloadId, chunkIndex, RemoteAdapters.wrapTaskCallback(exchanger, mode != DownloadMode.SECONDARY), mode.ordinal(), independentProcess);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same encoding as addDownloadListener. Disconnected calls are no-ops.
     */
    @Override
    public void setDownloadListener(int downloadId, int chunkIndex, DownloadListener exchanger, DownloadMode mode, boolean independentProcess) {
        if(remoteDownloader == null) {
            return;
        }
        try {
            remoteDownloader.setDownloadListener(downloadId, chunkIndex, RemoteAdapters.wrapTaskCallback(exchanger, mode != DownloadMode.SECONDARY), mode.ordinal(), independentProcess);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chunk offset writes go to the local store while disconnected, so progress recorded then
     * lives only in that store.
     */
    @Override
    public void updateSubChunkOffset(int downloadId, int chunkIndex, int lastId, long range) {
        if(remoteDownloader == null) {
            fallbackDownloader.updateSubChunkOffset(downloadId, chunkIndex, lastId, range);
        } else {
            try {
                remoteDownloader.updateSubChunkOffset(downloadId, chunkIndex, lastId, range);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike cancelDownload, which goes through the controller, this id-based cancel needs the
     * proxy and does nothing when disconnected.
     */
    @Override
    public void cancel(int id) {
        if(remoteDownloader == null) {
            return;
        }

        try {
            remoteDownloader.cancel(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * No local fallback; disconnected restarts are ignored.
     */
    @Override
    public void restart(int id) {

        if(remoteDownloader == null) {
            return;
        }

        try {
            remoteDownloader.restart(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause(int id) {
        if(remoteDownloader == null) {
            return;
        }

        try {
            remoteDownloader.pause(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back locally when disconnected, but a failed remote call returns false rather than
     * asking the fallback.
     */
    @Override
    public boolean isDownloading(int id) {

        if(remoteDownloader == null) {
            return fallbackDownloader.isDownloading(id);
        }

        try {
            return remoteDownloader.isDownloading(id);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean canResume(int id) {
        if(remoteDownloader == null) {
            return fallbackDownloader.canResume(id);
        }

        try {
            return remoteDownloader.canResume(id);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * No fallback: false whenever the proxy is absent or the call throws.
     */
    @Override
    public boolean isTaskActive(int id) {
        if(remoteDownloader == null) {
            return false;
        }
        try {
            return remoteDownloader.isTaskActive(id);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isTaskInQueue(int downloadId) {
        if(remoteDownloader == null) {
            return false;
        }

        try {
            return remoteDownloader.isTaskInQueue(downloadId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Disconnected lookups use the DownloadCenter singleton instead of fallbackDownloader. A
     * failed remote call returns -1; for example, a RemoteException while asking about id 5 yields
     * -1 rather than any status from DownloadCenter.
     */
    @Override
    public int getStatus(int downloadId) {
        if(remoteDownloader == null) {
            return DownloadCenter.getInstance().getStatus(downloadId);
        }

        try {
            return remoteDownloader.getStatus(downloadId);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Disconnected updates go to the local store; a failed remote update returns false.
     */
    @Override
    public boolean updateDownloadInfo(DownloadInfo downloadInfo) {
        if(remoteDownloader == null) {
            return fallbackDownloader.updateDownloadInfo(downloadInfo);
        }

        try {
            return remoteDownloader.updateDownloadInfo(downloadInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean saveDownloadInfo(DownloadInfo downloadInfo) {
        if(remoteDownloader == null) {
            return fallbackDownloader.saveDownloadInfo(downloadInfo);
        }

        try {
            remoteDownloader.saveDownloadInfo(downloadInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void syncDownloadInfo(DownloadInfo downloadInfo) {
    }

    /**
     * Like the other write methods here, this mutates only the currently selected store: remote
     * when connected, local otherwise. It does not touch both.
     */
    @Override
    public void removeDownloadInfo(int downloadId) {
        if(remoteDownloader == null) {
            fallbackDownloader.removeDownloadInfo(downloadId);
        } else {
            try {
                remoteDownloader.removeDownloadInfo(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void removeDownloadChunks(int downloadId) {
        if(remoteDownloader == null) {
            fallbackDownloader.removeDownloadChunks(downloadId);
        } else {
            try {
                remoteDownloader.removeDownloadChunks(downloadId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * deleteFile is forwarded unchanged to whichever side handles the call.
     */
    @Override
    public void deleteDownload(int downloadId, boolean deleteFile) {
        if(remoteDownloader == null) {
            fallbackDownloader.deleteDownload(downloadId, deleteFile);
        } else {
            try {
                remoteDownloader.deleteDownload(downloadId, deleteFile);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void forceDeleteDownload(int downloadId, boolean deleteFile) {
        if(remoteDownloader == null) {
            fallbackDownloader.forceDeleteDownload(downloadId, deleteFile);
        } else {
            try {
                remoteDownloader.forceDeleteDownload(downloadId, deleteFile);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No local fallback, so the setting is lost if set while disconnected.
     */
    @Override
    public void setAutoResume(int downloadId, boolean enabled) {
        if(remoteDownloader == null) {
            return;
        }
        try {
            remoteDownloader.setAutoResume(downloadId, enabled);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * onConnected's progress callback reads chunk lists through this kind of call on the client
     * returned by getServiceClient(false). A remote failure here returns null.
     */
    @Override
    public List<DownloadChunk> getDownloadChunks(int downloadId) {
        if(remoteDownloader == null) {
            return fallbackDownloader.getDownloadChunks(downloadId);
        }
        try {
            return remoteDownloader.getDownloadChunks(downloadId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Routed to the local store while disconnected, otherwise to the remote one.
     */
    @Override
    public void addDownloadChunk(DownloadChunk downloadChunk) {
        if(remoteDownloader == null) {
            fallbackDownloader.addDownloadChunk(downloadChunk);
        } else {
            try {
                remoteDownloader.addDownloadChunk(downloadChunk);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The whole list is handed to whichever side is active; no per-chunk filtering happens here.
     */
    @Override
    public void saveDownloadChunks(int downloadId, List<DownloadChunk> downloadChunkList) {

        if(remoteDownloader == null) {
            fallbackDownloader.saveDownloadChunks(downloadId, downloadChunkList);
        } else {
            try {
                remoteDownloader.saveDownloadChunks(downloadId, downloadChunkList);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateChunkOffset(int downloadId, int chunkIndex, long offset) {
        if(remoteDownloader == null) {
            fallbackDownloader.updateChunkOffset(downloadId, chunkIndex, offset);
        } else {
            try {
                remoteDownloader.updateChunkOffset(downloadId, chunkIndex, offset);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Remote-only: the limit is dropped when disconnected.
     */
    @Override
    public void setDownloadSpeedLimit(int downloadId, long speed) {
        if(remoteDownloader == null) {
            return;
        }
        try {
            remoteDownloader.setDownloadSpeedLimit(downloadId, speed);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Remote-only, with no fallback. onConnected's callback calls this on the client from
     * getServiceClient(true) to push chunk data into the remote store.
     */
    @Override
    public void updateDownloadChunks(int downloadId, List<DownloadChunk> downloadChunkList) {
        if(remoteDownloader == null) {
            return;
        }
        try {
            remoteDownloader.updateDownloadChunks(downloadId, downloadChunkList);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is wrapped for binder transport; when disconnected it is neither sent nor kept.
     */
    @Override
    public void setStatusListener(int downloadId, DownloadStatusListener2 listener) {
        if(remoteDownloader != null) {
            try {
                remoteDownloader.setStatusListener(downloadId, RemoteAdapters.wrapIdentityCallback(listener));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Routed to the local store while disconnected, as with the other chunk bookkeeping methods.
     */
    @Override
    public void updateChunkIndex(int downloadId, int cur, int count, int lastId) {
        if(remoteDownloader == null) {
            fallbackDownloader.updateChunkIndex(downloadId, cur, count, lastId);
        } else {
            try {
                remoteDownloader.updateChunkIndex(downloadId, cur, count, lastId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the name list through unchanged to whichever side is active.
     */
    @Override
    public void pauseDownloads(List<String> names) {
        if(remoteDownloader == null) {
            fallbackDownloader.pauseDownloads(names);
        } else {
            try {
                remoteDownloader.pauseDownloads(names);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void resumeDownloads(List<String> names) {
        if(remoteDownloader == null) {
            fallbackDownloader.resumeDownloads(names);
        } else {
            try {
                remoteDownloader.resumeDownloads(names);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Remote-only, with no fallback: status changes made while disconnected are not recorded
     * anywhere by this client.
     */
    @Override
    public void updateStatus(int downloadId, int status) {
        if(remoteDownloader != null) {
            try {
                remoteDownloader.updateStatus(downloadId, status);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when disconnected and when the remote call throws, so 0 does not prove that no
     * retries happened.
     */
    @Override
    public int getRetryCount(int id) {
        if(remoteDownloader == null) {
            return 0;
        }
        try {
            return remoteDownloader.getRetryCount(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same convention as getRetryCount: 0 covers disconnected, failed, and genuinely empty
     * downloads.
     */
    @Override
    public long getDownloadedBytes(int id) {
        if(remoteDownloader == null) {
            return 0;
        }
        try {
            return remoteDownloader.getDownloadedBytes(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Computed locally from url and path regardless of connection, so the same pair maps to the
     * same id on both paths.
     */
    @Override
    public int getDownloadId(String url, String path) {
        return DownloadManager.getConfigValue(url, path);
    }

    /**
     * Resolves the id locally, then reads through getDownloadInfo, inheriting its
     * remote-or-fallback routing and its null on failure.
     */
    @Override
    public DownloadInfo findDownloadInfo(String url, String path) {
        return getDownloadInfo(getDownloadId(url, path));
    }

    /**
     * Converts the raw binder into the IDownloadService proxy and publishes it through the
     * volatile field. From this point the other methods take their remote branch.
     */
    @Override
    public void onConnected(IBinder binder) {
        remoteDownloader = IDownloadService.DownloadServiceStub.asInterface(binder);

        // The progress listener is installed only when DownloadUtils2.needsRemoteDispatch() is
        // true.
        if(DownloadUtils2.needsRemoteDispatch()) {
            // This must run after remoteDownloader is assigned: setProgressListener ignores the
            // call while the field is null, so the listener would be dropped.
            setProgressListener(new ProgressListener() {
                @Override
                public void onProgress(int downloadId, int status) {
                    // 1: pause the task and copy its chunks into the independent process store; 2: resume it
                    if(status == 1) {
                        // The local pause runs before the chunk list is read and forwarded, so the
                        // forwarded chunks reflect the task's state after pauseTask returns.
                        DownloadManager2.getInstance(DownloadManager.getAppContext()).pauseTask(downloadId);
                        // getServiceClient(false) is the source of the chunks and
                        // getServiceClient(true) the destination; swapping the flags would reverse
                        // the direction of the transfer.
                        List<DownloadChunk> chunkList = DownloadServiceLocator.getServiceClient(false).getDownloadChunks(downloadId);

                        // If the source has no chunk list, nothing is forwarded and the task stays
                        // paused.
                        if(chunkList != null) {
                            List<DownloadChunk> mChunkList = DownloadUtils2.copyChunks(chunkList);
                            DownloadServiceLocator.getServiceClient(true).updateDownloadChunks(downloadId, mChunkList);
                        }
                    } else if(status == 2) {
                        DownloadManager2.getInstance(DownloadManager.getAppContext()).resumeTask(downloadId);
                    }
                }
            });
        }

    }

    // Decodes an obfuscated string literal
    private static String decodeString(String s) {
        // Builds the result one character at a time, and the output has the same length as the
        // input; an empty input yields an empty result.
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The transformation cycles through four rules by position, so characters at positions
            // 0, 4, 8, and so on all use the first rule.
            switch (i % 4) {
                case 0:
                    // The XOR result is cast to char, so only the low 16 bits of each constant
                    // affect the output.
                    builder.append((char) (chars[i] ^ 0x3310f));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x58115f17));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xec24127f));
                    break;
                default:
                    // Every fourth character, at positions 3, 7 and so on, is bitwise complemented
                    // instead of XORed.
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
