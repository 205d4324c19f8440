package com.umeng.download.pro;

/** The host's consent for the layer to ask the user for runtime permissions. */
public interface PermissionGate {

    /** @return whether the layer may ask */
    boolean mayAsk();
}
