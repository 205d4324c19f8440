package com.umeng.download.pro;

/** Hears that a piece of work is done. */
public interface CompletionListener {

    void onComplete();
}
