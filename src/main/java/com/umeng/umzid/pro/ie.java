package com.umeng.umzid.pro;

/** Keeps when the config was last received. */
public final class ie {

    private static final ie INSTANCE = new ie();
    private volatile long lastUpdate;

    private ie() {
    }

    public static ie a() {
        return INSTANCE;
    }

    /** Marks that a config is being received now. */
    public void b() {
        lastUpdate = System.currentTimeMillis();
    }
}
