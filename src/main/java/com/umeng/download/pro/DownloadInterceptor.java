package com.umeng.download.pro;

/** The ad layer's look at a task that stopped: a failed or paused ad download is reported to its funnel. */
public class DownloadInterceptor implements ExtraProvider {

    @Override
    public void intercept(DownloadInfo info, DownloadException e, int status) {
        if (status == -1 || status == -2) {
            DownloadEventReporter.getInstance().reportDownloadStop(info, e);
        }
    }
}
