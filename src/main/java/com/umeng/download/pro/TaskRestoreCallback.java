package com.umeng.download.pro;

/**
 * Told when the task store starts (onRestoreStart) and finishes (onRestoreEnd) restoring its records.
 */
public interface TaskRestoreCallback {
    void onRestoreStart();

    void onRestoreEnd();
}
