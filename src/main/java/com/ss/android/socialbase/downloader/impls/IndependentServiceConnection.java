/*
 * Routes download requests from this process to a download service running in its own process,
 * reached over a binder. registerListener sends each request through tryDownload when the binder
 * is connected; otherwise it parks the request in the inherited pendingTasks map and binds, and
 * onServiceConnected later drains that map. The connection callbacks keep downloadService,
 * serviceDisabled and the optional DownloadServiceConnection callback in step with the binder's
 * state. Below Android O, in the main process and when flag 512 is set, a death recipient rebinds
 * after a crash, with a limit on how often, and the next connection then requeues matching stopped
 * downloads.
 */
package com.ss.android.socialbase.downloader.impls;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.downloader.AbstractDownloadService;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.ss.android.socialbase.downloader.downloader.DownloadQueueStore;
import com.ss.android.socialbase.downloader.downloader.DownloadServiceClient;
import com.ss.android.socialbase.downloader.downloader.DownloadServiceConnection;
import com.ss.android.socialbase.downloader.downloader.IDownloadService;
import com.ss.android.socialbase.downloader.downloader.IndependentProcessDownloadService;
import com.umeng.download.pro.DownloadConstants;
import com.umeng.download.pro.DownloadLogger;
import com.umeng.download.pro.DownloadInfo;
import com.umeng.download.pro.DownloadRequest2;
import com.umeng.download.pro.SettingsProvider;
import com.umeng.download.pro.DownloadUtils;
import com.umeng.download.pro.DownloadUtils2;
import com.umeng.download.pro.RemoteAdapters;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts both as the client-side ServiceConnection and as the AbstractDownloadService
 * implementation, so the same instance is passed to bindService as its own listener.
 */
public class IndependentServiceConnection extends AbstractDownloadService implements ServiceConnection {

    private static final String TAG = "";
    /**
     * Binder proxy to the remote service; null until onServiceConnected and again after a
     * disconnect or binding death. Every remote call checks it first.
     */
    private IDownloadService downloadService;
    private DownloadServiceConnection callback;
    /**
     * Last connection handed to bindToService; it is recorded even when that connection is null
     * and no bind is made.
     */
    private ServiceConnection boundConnection;
    /**
     * Set by the delayed rebind after binder death and cleared by the next onServiceConnected once
     * it has scheduled resumeRetryableTasks.
     */
    private boolean needRebind;
    /**
     * Static, so the restart limit is shared by all instances in the process; nothing shown resets
     * it.
     */
    private static int restartCount;
    /**
     * Starts at 0, so the first binder death always passes the 15 second gap check.
     */
    private static long lastRestartTime;
    /**
     * Id from handleStart kept while the service is not yet bound; -1 means none.
     * onServiceConnected sends it to removeServiceTask but does not reset it.
     */
    private int pendingId = -1;

    /**
     * Main-thread handler used for the delayed rebind and the delayed resume step.
     */
    private Handler mainHandler2 = new Handler(Looper.getMainLooper());

    @Override
    public void unregisterListener(DownloadRequest2 request) {
        if (request == null) {
            return;
        }

        // Re-enables the task in DownloadCenter and hands the request to the task cache locally;
        // nothing here goes over the binder.
        DownloadCenter.getInstance().setTaskEnabled(request.getDownloadId(), true);
        AbstractTaskCache downloadDbHelper = DownloadManager.getDownloadDbHelper();
        if (downloadDbHelper != null) {
            downloadDbHelper.enqueueTask(request);
        }
    }

    @Override
    public void registerListener(DownloadRequest2 request) {

        if (request == null) {
            return;
        }


        DownloadLogger.debug(TAG, decodeString32("").intern() + (downloadService == null));
        // With no binder yet, the request waits in pendingTasks keyed by download id, so a second
        // request with the same id replaces the first before the bind completes.
        if (downloadService == null) {
            addPendingTask(request);
            // 连接服务
            bindToService(DownloadManager.getAppContext(), this);
        } else {
            // The unlocked check avoids taking the lock in the usual case, and the check is
            // repeated under the lock because another thread may have removed the entry in
            // between.
            if (pendingTasks.get(request.getDownloadId()) != null) {
                synchronized (pendingTasks) {
                    if (pendingTasks.get(request.getDownloadId()) != null) {
                        pendingTasks.remove(request.getDownloadId());
                    }
                }
            }


            try {
                // A RemoteException is only printed, so a request that fails here is dropped and
                // not put back into pendingTasks.
                downloadService.tryDownload(RemoteAdapters.wrapBundleSession(request));
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            //将pending中的下载任务全部恢复
            synchronized (pendingTasks) {
                // Returning here leaves pendingTasks untouched, so parked requests wait for a
                // later call or the next connection.
                final AbstractTaskCache downloadDbHelper = DownloadManager.getDownloadDbHelper();
                if (downloadDbHelper == null) {
                    return;
                }
                // The map is copied and cleared before the remote calls, so each parked request is
                // sent once even if a tryDownload call fails.
                SparseArray<DownloadRequest2> tasks = pendingTasks.clone();
                pendingTasks.clear();
                for (int i = 0; i < tasks.size(); i++) {
                    int downloadId = tasks.keyAt(i);
                    DownloadRequest2 requestInfo = tasks.get(downloadId);
                    if (requestInfo != null) {
                        try {
                            downloadService.tryDownload(RemoteAdapters.wrapBundleSession(requestInfo));
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        DownloadLogger.debug(TAG, decodeString32("").intern());

        // Wraps the raw binder in the IDownloadService proxy; all later remote calls go through
        // this field.
        downloadService = IDownloadService.DownloadServiceStub.asInterface(service);

        DownloadManager.getAppContext();
        // below Android O, in the main process, watch the remote binder so the service can be rebound
        if (Build.VERSION.SDK_INT < 26
                && DownloadUtils.hasFlag(512)
                && DownloadUtils2.isMainProcess()) {


            try {
                // The death recipient runs when the remote process dies. It posts a rebind on the
                // main thread one second later, but only while fewer than 5 restarts have been
                // made and more than 15 seconds have passed since the last one. Example: after 3
                // restarts, a death 10 s after the last restart is ignored, while a death 20 s
                // after it triggers restart number 4.
                service.linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        DownloadLogger.warn(TAG, decodeDeathString("").intern() + boundConnection);

                        if (restartCount < 5 && System.currentTimeMillis() - lastRestartTime > 15 * 1000L) {
                            //after 1 s try to rebind downloadService
                            mainHandler2.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DownloadLogger.debug(TAG, decodeRebindString("").intern());
                                    needRebind = true;

                                    try {
                                        bindToService(DownloadManager.getAppContext(), IndependentServiceConnection.this);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 1000);
                            // The counter and timestamp are updated when the rebind is scheduled,
                            // not when it succeeds.
                            ++restartCount;
                            lastRestartTime = System.currentTimeMillis();
                        }
                    }
                }, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Runs only on a connection that follows a death-triggered rebind. After one second it
            // moves resumeRetryableTasks onto the default executor, so the lookup of stored
            // downloads stays off the main thread.
            if (needRebind) {
                mainHandler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DownloadManager.getDefaultExecutor().execute(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    resumeRetryableTasks();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }, 1000);
                needRebind = false;
            }
        }

        // The external callback is told before the pending tasks are drained.
        if (callback != null) {
            callback.onConnected(service);
        }


        //scheduled pending task
        DownloadLogger.debug(TAG, decodeString32("").intern() + (downloadService != null) + decodeString32("").intern() + pendingTasks.size());
        if (downloadService != null) {

            DownloadCenter.getInstance().startService();

            // Marks the service as running, and onServiceDisconnected reverses this. onBindingDied
            // clears only the binder and leaves these flags as they are.
            startScheduled = false;
            serviceDisabled = true;
            // Sends an id that arrived through handleStart before the binder existed.
            if (pendingId != -1) {
                try {
                    downloadService.removeServiceTask(pendingId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            synchronized (pendingTasks) {
                // Checked again under the lock because a disconnect on another thread may have
                // cleared the binder since the earlier check.
                if (downloadService != null) {
                    SparseArray<DownloadRequest2> tasks = pendingTasks.clone();
                    pendingTasks.clear();
                    for (int i = 0; i < tasks.size(); i++) {
                        int downloadId = tasks.keyAt(i);
                        DownloadRequest2 requestInfo = tasks.get(downloadId);
                        if (requestInfo != null) {
                            try {
                                downloadService.tryDownload(RemoteAdapters.wrapBundleSession(requestInfo));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

        DownloadLogger.debug(TAG, decodeString32("").intern());

        downloadService = null;

        serviceDisabled = false;
        if (callback != null) {
            callback.onDisconnected();
        }
    }

    @Override
    public void bindToService(Context context, ServiceConnection connection) {

        try {
            DownloadLogger.debug(TAG, decodeString32("").intern());
            // Explicit intent for the separate-process service class; the extra is added only in
            // the main process and carries a boolean from the default SettingsProvider.
            Intent intent = new Intent(context, IndependentProcessDownloadService.class);

            if (DownloadUtils2.isMainProcess()) {
                intent.putExtra(decodeString32("").intern(), SettingsProvider.getDefault().isEnabled(decodeString32("").intern()));
            }
            if (connection != null) {
                // BIND_AUTO_CREATE creates the service if it is not running, and the connection
                // then receives onServiceConnected.
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            }
            boundConnection = connection;

            // Also starts the service, so it can keep running after unbinding. A failure of either
            // call is caught as Throwable and printed, never rethrown, and the binder simply stays
            // null.
            context.startService(intent);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void resumeRetryableTasks() {
        DownloadLogger.debug(TAG, decodeString32("").intern());
        Context context = DownloadManager.getAppContext();
        // Does nothing without an app context or when the APK MIME type constant is empty.
        if (context == null || TextUtils.isEmpty(DownloadConstants.apkMimeType)) {
            return;
        }

        final DownloadQueueStore queueStore = DownloadManager.getDownloadMonitor();
        if (queueStore == null) {
            return;
        }

        // Asks the service locator for a client, passing true, and reads the stored downloads that
        // the client returns for the APK MIME type.
        final DownloadServiceClient serviceClient = DownloadServiceLocator.getServiceClient(true);
        if (serviceClient != null) {
            List<DownloadInfo> completedInfos = serviceClient.getSuccessfulDownloads(DownloadConstants.apkMimeType);
            if (completedInfos != null && !completedInfos.isEmpty()) {
                List<DownloadInfo> stopedDownloads = new ArrayList<>();
                for (DownloadInfo info : completedInfos) {
                    // Keeps only Wi-Fi-only entries whose real status is -5. Null entries are
                    // skipped.
                    if (info != null && info.isOnlyWifi() && info.getRealStatus() == -5) {
                        stopedDownloads.add(info);
                    }
                }

                if (!stopedDownloads.isEmpty()) {
                    DownloadLogger.debug(TAG, decodeString32("").intern() + stopedDownloads.size());
                    // The filtered list goes to the queue store in one call with the value 1, and
                    // only when at least one entry matched.
                    queueStore.updateQueue(stopedDownloads, 1);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Runs on the service side: when the intent's boolean extra is true, a warning is logged
        // and a local boolean setting is stored as true.
        if (intent != null && intent.getBooleanExtra(decodeString32("").intern(), false)) {
            Log.w(TAG, decodeString32("").intern());
            SettingsProvider.putLocalBoolean(decodeString32("").intern(), true);
        }
        DownloadLogger.debug(TAG, decodeString32("").intern());
        // Returns a new DownloadServiceBinder for each bind request.
        DownloadServiceBinder manager = new DownloadServiceBinder();
        return manager;
    }

    @Override
    public void onCreate() {
        // Binds at once on creation unless a binder is already held.
        if (downloadService == null) {
            bindToService(DownloadManager.getAppContext(), this);
        }

    }

    @Override
    public void handleStart(int id) {

        // Without a binder the id is only remembered, and a later call overwrites an earlier one
        // that has not been sent yet.
        if (downloadService == null) {
            pendingId = id;
        } else {
            try {
                downloadService.removeServiceTask(id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBindingDied(ComponentName name) {
        // Unlike onServiceDisconnected, this leaves serviceDisabled unchanged and only clears the
        // binder and tells the callback.
        downloadService = null;
        if (callback != null) {
            callback.onDisconnected();
        }
    }

    @Override
    public void setConnection(DownloadServiceConnection callback) {
        // A later call replaces the callback, and null turns off the notifications.
        this.callback = callback;
    }



    /**
     * Changes each character by its index modulo 4: positions 0 to 2 are XORed with fixed
     * constants, whose extra high bits the compound assignment drops, and position 3 is bitwise
     * complemented. The result has the same length as the input.
     */
    private static String decodeString32(String s) {
        StringBuilder sb = new StringBuilder();
        char[] cs = s.toCharArray();

        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    cs[i] ^= 0x58dc1;
                    break;
                case 1:
                    cs[i] ^= 0x5a18288c;
                    break;
                case 2:
                    cs[i] ^= 0xd3bba422;
                    break;
                case 3:
                    cs[i] = (char) ~cs[i];

            }

            sb.append(cs[i]);
        }

        return sb.toString();
    }

    /**
     * Same per-position scheme as decodeString32 but with different constants; used only for the
     * binder-death log message.
     */
    private static String decodeDeathString(String s) {
        StringBuilder sb = new StringBuilder();
        char[] cs = s.toCharArray();

        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    cs[i] ^= 0x2fd87;
                    break;
                case 1:
                    cs[i] ^= 0x56d9a6aa;
                    break;
                case 2:
                    cs[i] ^= 0x156487c4;
                    break;
                case 3:
                    cs[i] = (char) ~cs[i];

            }

            sb.append(cs[i]);
        }

        return sb.toString();
    }

    /**
     * Same per-position scheme with another set of constants; used only for the log line written
     * before the rebind.
     */
    private static String decodeRebindString(String s) {
        StringBuilder sb = new StringBuilder();
        char[] cs = s.toCharArray();

        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    cs[i] ^= 0x51cfc;
                    break;
                case 1:
                    cs[i] ^= 0x59eeabfc;
                    break;
                case 2:
                    cs[i] ^= 0xe328ec08;
                    break;
                case 3:
                    cs[i] = (char) ~cs[i];

            }

            sb.append(cs[i]);
        }

        return sb.toString();
    }
}
