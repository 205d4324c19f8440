/*
 * Immutable outcome of one load attempt; the preload thread checks success, then code 509, then
 * the abort flag.
 */
package com.bytedance.sdk.openadsdk.cache2;

public class LoadResult {
    final boolean success;
    final int code;
    final String message;
    final boolean abort;

    public LoadResult(boolean success, int code, String message, boolean abort) {
        this.success = success;
        this.code = code;
        this.message = message;
        this.abort = abort;
    }
}
