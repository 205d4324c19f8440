package com.umeng.download.pro;

/** Whether the host allows the layer's delayed report now. */
public interface ConditionChecker {

    boolean isAllowed();
}
