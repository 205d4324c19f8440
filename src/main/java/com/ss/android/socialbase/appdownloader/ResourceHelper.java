/*
 * Resolves resource ids by name and type in the host app's own package. Each typed getter passes a
 * fixed type string to one shared lookup, which uses the downloader's application context unless
 * the caller supplies a context.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.downloader.DownloadManager;

/**
 * Looks the app downloader's resources up by name in the host app's package (0 when there is none).
 */
public final class ResourceHelper {
    private ResourceHelper() {
    }

    public static int getIdentifier(String name, String type) {
        Context context = DownloadManager.getAppContext();
        // With no application context the lookup is skipped and 0 is returned.
        // Resources.getIdentifier also returns 0 for a name it cannot find, so callers must treat
        // 0 as "not found" in both cases.
        return context == null ? 0 : getIdentifier(context, name, type);
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getViewId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getColorId(String name) {
        return getIdentifier(name, "color");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    public static int getStringId(String name) {
        return getIdentifier(name, "string");
    }

    /**
     * Uses the caller's context instead of DownloadManager's, so this lookup works even when
     * DownloadManager has no application context set.
     */
    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }
}
