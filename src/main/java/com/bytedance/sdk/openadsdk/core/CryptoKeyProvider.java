package com.bytedance.sdk.openadsdk.core;

/** The key of the settings exchange's encrypted payloads: the setting {@code adhost.settings.key}, "" for none. */
public final class CryptoKeyProvider {

    private CryptoKeyProvider() {
    }

    public static String getKey() {
        return System.getProperty("adhost.settings.key", "");
    }
}
