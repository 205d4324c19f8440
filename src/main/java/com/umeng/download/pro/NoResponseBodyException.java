package com.umeng.download.pro;

/**
 * A segment's response carries no body to read.
 */
public class NoResponseBodyException extends DownloadException {
    public NoResponseBodyException(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
