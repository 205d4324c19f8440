package com.umeng.download.pro;

/**
 * A dialog provider that may also take over an install whose package differs from the task's record (takesOverInstall()).
 */
public abstract class InstallTakeoverDialogProvider extends BaseDialogProvider {
    public abstract boolean takesOverInstall();
}
