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

    /** @return the id of the layout of that name, or 0 when there is none. */
    public static int getLayoutId(Context context, String name) {
        return context == null ? 0 : context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /** @return the integer resource of that name, or 0 when there is none. */
    public static int getInteger(Context context, String name) {
        int id = context == null ? 0 : context.getResources().getIdentifier(name, "integer", context.getPackageName());
        return id == 0 ? 0 : context.getResources().getInteger(id);
    }
}
