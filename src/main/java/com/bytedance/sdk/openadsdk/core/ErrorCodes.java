package com.bytedance.sdk.openadsdk.core;

/** The messages of the ad SDK's error codes, as reports carry them. */
public final class ErrorCodes {

    public static final int WEB_OFFLINE_CONFIG_INVALID = 109;

    private ErrorCodes() {
    }

    public static String getMessage(int code) {
        switch (code) {
            case WEB_OFFLINE_CONFIG_INVALID:
                return "web offline config missing or invalid";
            default:
                return "error " + code;
        }
    }
}
