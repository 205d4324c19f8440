package com.umeng.download.pro;

/**
 * Ends a segment's read loop because its task was paused.
 */
public class us extends DownloadException {
    public us() {
        super(1016, "paused");
    }
}
