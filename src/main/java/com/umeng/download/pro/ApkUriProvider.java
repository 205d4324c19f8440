package com.umeng.download.pro;

import android.net.Uri;

/**
 * The host's Uri for a finished APK, handed to the package installer.
 */
public interface ApkUriProvider {
    Uri getUri(int downloadId, String authority, String filePath);
}
