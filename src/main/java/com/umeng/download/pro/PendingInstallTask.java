package com.umeng.download.pro;

/** An ad download model whose silent download ends in an install that waits for the user. */
public interface PendingInstallTask extends DownloadError {
}
