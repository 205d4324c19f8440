package com.bytedance.sdk.openadsdk.core.permission;

/** Hears a permission request that PermissionManager runs for its caller. */
public interface PermissionListener {

    /** Called with the permissions asked for, before any answer. */
    void onRequest(String[] permissions);

    /** One permission's state as PermissionManager finds it; @return true when the listener wants no more. */
    boolean onResult(String permission, PermissionResult result);

    /** The user's answer to one asked-for permission (a PackageManager grant result); @return true when done. */
    boolean onGrantResult(String permission, int grantResult);
}
