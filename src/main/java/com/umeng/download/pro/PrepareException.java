package com.umeng.download.pro;

/**
 * Stops a task before it connects, for example when the file is already downloaded.
 */
public class PrepareException extends Exception {
    private final String reason;

    public PrepareException(String reason) {
        super(reason);
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
