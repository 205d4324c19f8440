/*
 * Receives the outcome of an operation as a single int code.
 */
package com.umeng.download.pro;

public interface ResultListener {
    void onResult(int callCode);
}
