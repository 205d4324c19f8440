package com.umeng.download.pro;

import android.os.RemoteException;

/**
 * A task's status hook: it is told of each status with the network type and message, names the identity
 * of whoever listens, and confirms a download on the current network.
 */
public interface DownloadStatusListener2 {

    void onIdentity(int status, DownloadInfo info, String netType, String message);

    String getIdentity();

    boolean confirm(boolean isWifi);
}
