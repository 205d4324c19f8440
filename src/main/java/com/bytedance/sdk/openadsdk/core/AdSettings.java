package com.bytedance.sdk.openadsdk.core;

import com.bytedance.sdk.openadsdk.utils.SpStore;

/** The SDK's settings kept per app id: when each of the app's marked events last happened. */
public final class AdSettings {

    private final SpStore store;

    private AdSettings(String appId) {
        store = SpStore.of("ad_settings_" + appId, AppContext2.getContext());
    }

    public static AdSettings getInstance(String appId) {
        return new AdSettings(appId);
    }

    /** Keeps the time of the event. */
    public void markEvent(String event) {
        store.put(event, System.currentTimeMillis());
    }
}
