package com.umeng.download.pro;

/**
 * Ends a segment's read loop because its task was canceled.
 */
public class uu extends DownloadException {
    public uu() {
        super(1017, "canceled");
    }
}
