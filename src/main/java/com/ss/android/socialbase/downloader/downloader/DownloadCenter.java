package com.ss.android.socialbase.downloader.downloader;

import android.util.SparseBooleanArray;

import com.ss.android.socialbase.downloader.impls.DownloadServiceLocator;
import com.umeng.download.pro.DownloadInfo;
import com.umeng.download.pro.DownloadListener;
import com.umeng.download.pro.DownloadMode;
import com.umeng.download.pro.DownloadRequest2;
import com.umeng.download.pro.Verifier;

/**
 * Sends each task to the client of the process it runs in: a task marked for the independent process goes
 * to that process's client, unless the independent service handed it back to this process.
 */
public final class DownloadCenter {

    private static final DownloadCenter INSTANCE = new DownloadCenter();

    private final SparseBooleanArray handedBack = new SparseBooleanArray();

    private DownloadCenter() {
    }

    public static DownloadCenter getInstance() {
        return INSTANCE;
    }

    /** The client of tasks that name no process: this process's. */
    public static DownloadServiceClient getService() {
        return DownloadServiceLocator.getServiceClient(false);
    }

    /** 1 when the task runs in the independent process, else 0. */
    public int getTaskNetworkType(int id) {
        if (isHandedBack(id)) {
            return 0;
        }
        DownloadInfo info = getService().getDownloadInfo(id);
        return info != null && info.isIndependentProcess() ? 1 : 0;
    }

    public DownloadServiceClient getDownloadClient(int id) {
        return DownloadServiceLocator.getServiceClient(getTaskNetworkType(id) == 1);
    }

    /** Marks a task that the independent service handed back to run in this process. */
    public void setTaskEnabled(int id, boolean handedBackToThisProcess) {
        synchronized (handedBack) {
            handedBack.put(id, handedBackToThisProcess);
        }
    }

    /** Starts a request in the process it names. */
    public void startTask(DownloadRequest2 request) {
        DownloadInfo info = request.getDownloadInfo();
        boolean independent = info != null && info.isIndependentProcess() && !isHandedBack(info.getId());
        DownloadServiceLocator.getServiceClient(independent).tryDownload(request);
    }

    private boolean isHandedBack(int id) {
        synchronized (handedBack) {
            return handedBack.get(id);
        }
    }

    public void removeListener(int id, DownloadListener listener, DownloadMode mode, boolean independentProcess) {
        if (listener == null) {
            return;
        }
        getDownloadClient(id).removeDownloadListener(id, listener.hashCode(), listener, mode, independentProcess);
    }

    public void startService() {
        getService().startService();
    }

    /** Runs a task again that an alarm woke, unless it runs already. */
    public void processTask(int id) {
        DownloadServiceClient client = getDownloadClient(id);
        if (!client.isDownloading(id)) {
            client.restart(id);
        }
    }

    public void dispatchTask(int id) {
        getDownloadClient(id).restart(id);
    }

    public int getStatus(int id) {
        return getDownloadClient(id).getStatus(id);
    }

    public Verifier getVerifier(int id) {
        return getDownloadClient(id).getVerifier(id);
    }
}
