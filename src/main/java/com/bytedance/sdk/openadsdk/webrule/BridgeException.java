package com.bytedance.sdk.openadsdk.webrule;

/** A bridge call that failed, with the code that the page gets back. */
public class BridgeException extends Exception {

    public final int code;

    public BridgeException(int code, String message) {
        super(message);
        this.code = code;
    }
}
