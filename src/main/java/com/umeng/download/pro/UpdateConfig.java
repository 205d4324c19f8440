package com.umeng.download.pro;

/** The host's rules for installed apps: whether an ad's minimum version is checked against the installed one. */
public interface UpdateConfig {

    boolean isVersionCheckEnabled();
}
