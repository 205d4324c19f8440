package com.bytedance.sdk.openadsdk.utils;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.AppInfoUtils;

import java.util.UUID;

/** The ad SDK's shared helpers. */
public final class SdkUtils {

    /**
     * @return the address of a path on the ad SDK's API server, whose base URL is the setting
     * {@code adhost.api.host}
     */
    public static String getApiUrl(String path) {
        return System.getProperty("adhost.api.host", "") + path;
    }

    /** @return a new id for an ad request, unique to it. */
    public static String generateRequestId() {
        return UUID.randomUUID().toString();
    }

    /** @return what a report says when it has no message of its own: the app's version name, or "" */
    public static String getDefaultMessage() {
        String version = AppInfoUtils.getAppVersion(AppContext2.getContext());
        return version == null ? "" : version;
    }
}
