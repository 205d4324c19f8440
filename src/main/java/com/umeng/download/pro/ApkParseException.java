package com.umeng.download.pro;

/**
 * An APK's binary manifest could not be read.
 */
public class ApkParseException extends RuntimeException {
    public ApkParseException(String message) {
        super(message);
    }
}
