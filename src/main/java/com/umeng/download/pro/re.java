package com.umeng.download.pro;

/**
 * A dialog provider that may also take over an install whose package differs from the task's record (c()).
 */
public abstract class re extends BaseDialogProvider {
    public abstract boolean c();
}
