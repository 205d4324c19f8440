package com.bytedance.sdk.openadsdk.utils;

import android.text.TextUtils;

import java.io.File;

/** Paths of the SDK's files. */
public final class PathUtils {

    private PathUtils() {
    }

    /** @return whether a file stands at the path */
    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
