package com.umeng.download.pro;

import java.util.Map;

/**
 * The host's parameters for crash reports, read from its ConfigProvider and kept until they are synced again.
 */
public final class AppInfoProvider {

    private final ConfigProvider provider;
    private volatile Map<String, Object> configMap;

    AppInfoProvider(ConfigProvider provider) {
        this.provider = provider;
    }

    public Map<String, Object> getConfigMap() {
        if (configMap == null) {
            sync();
        }
        return configMap;
    }

    /** Reads the parameters from the provider again. */
    public void sync() {
        configMap = provider == null ? null : provider.getParams();
    }
}
