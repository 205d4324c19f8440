package com.umeng.download.pro;

/** Checks a finished task's file before it is used. */
public interface Verifier {

    boolean check(DownloadInfo info);

    boolean validate(DownloadInfo info);

    boolean reset(DownloadInfo info);
}
