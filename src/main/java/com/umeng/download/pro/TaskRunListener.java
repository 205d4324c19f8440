package com.umeng.download.pro;

/**
 * Told when a task's run starts (onRunStart) and ends (onRunEnd), with the reason code.
 */
public interface TaskRunListener {
    void onRunStart(DownloadRequest2 request, int reason);

    void onRunEnd(DownloadRequest2 request, int reason);
}
