package com.umeng.download.pro;

/**
 * A dialog that a DialogBuilder made.
 */
public interface DialogHandle {
    void show();

    boolean isShowing();
}
