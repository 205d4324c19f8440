package com.umeng.download.pro;

/** What the ad layer does with a status of an ad's download. */
public final class DownloadStatusHelper {

    private DownloadStatusHelper() {
    }

    /** @return true for the statuses of a running download, whose space wait goes on */
    public static boolean isHandledStatus(int status) {
        return DownloadHelper.isPausedOrRunning(status);
    }

    /** Reports the status to the ad's event funnel, when the download belongs to an ad session. */
    public static void handleStatus(SessionInfo2 session, DownloadInfo downloadInfo, int status) {
        if (session != null) {
            DownloadEventReporter.getInstance().reportStatusEvent(session.getStartTime(), status, downloadInfo);
        }
    }
}
