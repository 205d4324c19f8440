/*
 * Sends any error to the updater's Logger, under tag "gecko" with message "error".
 */
package com.bytedance.sdk.openadsdk.preload.geckox.utils;

import com.bytedance.sdk.openadsdk.preload.geckox.log.Logger;

public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(Throwable error) {
        Logger.error("gecko", "error", error);
    }
}
