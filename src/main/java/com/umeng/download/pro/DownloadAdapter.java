package com.umeng.download.pro;

/** The interceptor that the layer gives the app downloader. */
public class DownloadAdapter implements AppDownloadInterceptor {
}
