package com.bytedance.sdk.openadsdk.core;

/** The ad SDK's own configuration. */
public final class SdkConfig {

    private static final SdkConfig INSTANCE = new SdkConfig();

    private SdkConfig() {
    }

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    /** @return the SDK's name: the package that it ships in */
    public String getSdkName() {
        return SdkConfig.class.getPackage().getName().replace(".core", "");
    }
}
