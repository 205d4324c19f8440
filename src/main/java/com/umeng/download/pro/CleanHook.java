package com.umeng.download.pro;

/** The host's cleanup of its own caches, run when a download is short of space. */
public interface CleanHook {

    void clean();
}
