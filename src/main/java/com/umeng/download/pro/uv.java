package com.umeng.download.pro;

/**
 * A segment's response carries no body to read.
 */
public class uv extends DownloadException {
    public uv(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
