package com.umeng.download.pro;

/** Asks for the permissions a download needs; the callback hears which are still missing. */
public interface PermissionChecker {

    boolean check(ListResultCallback callback);
}
