package com.umeng.download.pro;

/**
 * A download error that retrying the same request will not mend.
 */
public class ContentChangedException extends DownloadException {
    public ContentChangedException(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
