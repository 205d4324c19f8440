package com.umeng.download.pro;

/**
 * Ends a segment's read loop because its task was canceled.
 */
public class SegmentCanceledException extends DownloadException {
    public SegmentCanceledException() {
        super(1017, "canceled");
    }
}
