package com.umeng.download.pro;

/** The host's callback on crashes that AppMonitor.addListener registers: it filters them. */
public interface CrashCallback2 extends CrashFilter {
}
