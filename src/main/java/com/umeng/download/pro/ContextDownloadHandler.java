package com.umeng.download.pro;

import android.content.Context;

/**
 * The ad layer's install listener for the app downloader: installs are matched to the ads' sessions, and the
 * layer never takes an install over from the downloader.
 */
public class ContextDownloadHandler implements DownloadInstallListener {

    private final Context context;

    public ContextDownloadHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void a(Context context, final String packageName) {
        ExecutorManager.getInstance().executeInBackground(
                () -> DownloadStatsReporter.getInstance().onAppInstalled(packageName));
    }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public boolean a(int downloadId, boolean silent) {
        return false;
    }

    /** The APK holds another package than the ad said: the session follows the APK. */
    @Override
    public void a(int downloadId, int event, String recordedPackage, String apkPackage, String extra) {
        SessionInfo2 session = RecordCache.getInstance().findByType(downloadId);
        if (session != null && apkPackage != null) {
            session.setAppVersion(apkPackage);
            PreferenceStore.getInstance().saveMessage(session);
        }
    }

    @Override
    public void onEvent(int downloadId, int event, String packageName, int status, long downloadTime) {
        DownloadInfo info = com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(context)
                .getTaskInfo(downloadId);
        DownloadStatusHelper.handleStatus(RecordCache.getInstance().findByType(downloadId), info, status);
    }

    /** A finished ad download goes to install: the layer checks later whether its app got installed. */
    @Override
    public void onInstallStatusChanged(int downloadId, int event, String packageName, int status, String extra) {
        SessionInfo2 session = RecordCache.getInstance().findByType(downloadId);
        if (session != null) {
            DownloadStatsReporter.getInstance().submitInstallCheck(session);
        }
    }
}
