package com.umeng.download.pro;

/**
 * The save directory has less free space than the download needs.
 */
public class InsufficientSpaceException extends DownloadException {
    private final long available;
    private final long required;

    public InsufficientSpaceException(long available, long required) {
        super(1006, "available " + available + " bytes, required " + required);
        this.available = available;
        this.required = required;
    }

    public long getAvailable() {
        return available;
    }

    public long getRequired() {
        return required;
    }
}
