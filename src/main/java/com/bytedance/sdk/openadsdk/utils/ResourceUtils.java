package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;

/** Looks the app's resources up by name. */
public final class ResourceUtils {

    /** @return the id of the string resource of that name, or 0 when there is none. */
    public static int getResourceId(Context context, String name) {
        return context == null ? 0 : context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /** @return the id of the view id resource of that name, or 0 when there is none. */
    public static int getId(Context context, String name) {
        return context == null ? 0 : context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
