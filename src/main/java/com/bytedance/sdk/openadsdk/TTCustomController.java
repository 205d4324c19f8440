package com.bytedance.sdk.openadsdk;

/** The host's say in what the SDK may use; a host extends it and overrides what it refuses. */
public abstract class TTCustomController {

    /** @return whether the SDK may write to external storage */
    public boolean isCanUseWriteExternal() {
        return true;
    }
}
