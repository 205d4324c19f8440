package com.umeng.download.pro;

/** Sees each status change of a task with its error, before its listeners do. */
public interface ExtraProvider {

    void intercept(DownloadInfo info, DownloadException e, int status);
}
