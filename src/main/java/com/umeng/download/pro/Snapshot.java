/*
 * Records the state of one download, copied from a DownloadInfo by copyFrom, and compares
 * snapshots by time, level, offset and path. The numeric fields start at -1 and status starts at 0
 * until a copy fills them.
 */
package com.umeng.download.pro;

import android.text.TextUtils;

import java.util.Arrays;

public class Snapshot {
    public long time = -1;
    public int level = -1;
    public long offset = -1;
    public long length = -1;
    public boolean active;
    public String path;
    public int status = 0;

    /**
     * Null and empty paths count as equal, so null against "" matches. length, active and status
     * are ignored, and an argument that is not a Snapshot falls back to Object.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Snapshot) {
            if (o == null) {
                return false;
            }
            Snapshot s = (Snapshot) o;
            boolean isTimeSame = time == s.time;
            boolean isLevelSame = level == s.level;
            boolean isSizeSame = offset == s.offset;
            boolean isPathSame = TextUtils.isEmpty(path) && TextUtils.isEmpty(s.path) || (
                    !TextUtils.isEmpty(path) && !TextUtils.isEmpty(s.path) && path.equals(s.path)
            );
            return isTimeSame && isLevelSame && isSizeSame && isPathSame;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares.
        return Arrays.hashCode(new Object[]{time, level, offset, path});
    }

    /**
     * A null argument leaves the snapshot unchanged. Otherwise time takes the download id, level
     * its status, length the downloaded bytes and offset the total bytes.
     */
    public void copyFrom(DownloadInfo parcelData) {
        if (parcelData == null) {
            return;
        }
        time = parcelData.getId();
        level = parcelData.getStatus();
        length = parcelData.getDownloadedBytes();
        offset = parcelData.getTotalBytes();
        path = parcelData.getTargetFilePath();
        DownloadException error = parcelData.getFailedException();
        // status becomes the failure's error code, or 0 when no exception is recorded, so a value
        // from an earlier copy is always replaced.
        if (error != null) {
            status = error.getErrorCode();
        } else {
            status = 0;
        }
        active = parcelData.isResumable();
    }
}
