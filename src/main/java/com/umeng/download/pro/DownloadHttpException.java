package com.umeng.download.pro;

/**
 * A download error caused by the server's HTTP status.
 */
public class DownloadHttpException extends DownloadException {
    private final int httpStatusCode;

    public DownloadHttpException(int errorCode, int httpStatusCode, String errorMessage) {
        super(errorCode, errorMessage);
        this.httpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
