package com.umeng.umzid.pro;

/** Keeps when the config was last received. */
public final class ConfigUpdateTime {

    private static final ConfigUpdateTime INSTANCE = new ConfigUpdateTime();
    private volatile long lastUpdate;

    private ConfigUpdateTime() {
    }

    public static ConfigUpdateTime getInstance() {
        return INSTANCE;
    }

    /** Marks that a config is being received now. */
    public void markReceived() {
        lastUpdate = System.currentTimeMillis();
    }
}
