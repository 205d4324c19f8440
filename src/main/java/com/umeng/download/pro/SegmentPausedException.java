package com.umeng.download.pro;

/**
 * Ends a segment's read loop because its task was paused.
 */
public class SegmentPausedException extends DownloadException {
    public SegmentPausedException() {
        super(1016, "paused");
    }
}
