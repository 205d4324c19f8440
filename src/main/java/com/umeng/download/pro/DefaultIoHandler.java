package com.umeng.download.pro;

/** The download action handler that the layer gives the downloader when the host gives none. */
public class DefaultIoHandler implements DownloadActionHandler {
}
