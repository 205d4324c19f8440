package com.umeng.download.pro;

/**
 * Lets an intercepted install go on.
 */
public interface InstallAction {
    void proceed();
}
