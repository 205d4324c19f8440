package com.umeng.download.pro;

import android.net.Uri;

/** Gives the Uri under which a task's file is handed to other apps. */
public interface DownloadHandler {

    Uri resolveUri(String authority, String filePath);
}
