package com.bytedance.sdk.openadsdk.core.permission;

/** A permission's state: granted, denied, or not declared in the manifest (so it can't be asked for). */
public enum PermissionResult {
    GRANTED, DENIED, NOT_DECLARED
}
