package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;
import android.webkit.MimeTypeMap;

/** The MIME types of the files that the SDK serves to its WebViews. */
public final class MimeUtils {

    private MimeUtils() {
    }

    /** @return the MIME type of the url's file extension, or null when it has none or the type is unknown */
    public static String getMimeType(Context context, String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}
