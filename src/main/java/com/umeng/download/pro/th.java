package com.umeng.download.pro;

/**
 * Told when a task's run starts (a) and ends (b), with the reason code.
 */
public interface th {
    void a(DownloadRequest2 request, int reason);

    void b(DownloadRequest2 request, int reason);
}
