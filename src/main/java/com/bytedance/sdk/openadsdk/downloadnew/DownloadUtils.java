package com.bytedance.sdk.openadsdk.downloadnew;

import com.bytedance.sdk.openadsdk.core.AppContext2;

/** The ad SDK's download facts for its requests. */
public final class DownloadUtils {

    private DownloadUtils() {
    }

    /** @return the SDK version that the settings last gave */
    public static String getVersion() {
        return AppContext2.getAdConfigManager().getSdkVersion();
    }
}
