package com.umeng.download.pro;

/** Decides whether a download may go on when the free space is short of what it needs. */
public interface QuotaChecker {

    boolean check(long available, long required, ConfirmCallback callback);
}
