package com.umeng.download.pro;

import android.content.Context;

/**
 * The host's listener of installs: packages added, install events of a task and its chance to take an install over.
 */
public interface DownloadInstallListener {
    /** A package was added to the device. */
    void a(Context context, String packageName);

    /** Whether the host took the last reported install over. */
    boolean a();

    /** Whether the host takes over the install of the given task (silent when asked). */
    boolean a(int downloadId, boolean silent);

    /** An install event of a task whose APK's package differs from the recorded one. */
    void a(int downloadId, int event, String recordedPackage, String apkPackage, String extra);

    /** A notification action on a task: its event, package, status and time spent downloading. */
    void onEvent(int downloadId, int event, String packageName, int status, long downloadTime);

    /** The install status of a finished task. */
    void onInstallStatusChanged(int downloadId, int event, String packageName, int status, String extra);
}
