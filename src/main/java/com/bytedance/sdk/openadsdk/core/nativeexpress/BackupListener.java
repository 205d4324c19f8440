package com.bytedance.sdk.openadsdk.core.nativeexpress;

/** Shows the native backup layout of an express ad whose web render failed; false when it could not. */
public interface BackupListener {

    boolean showBackup(NativeExpressView view, int statusCode);
}
