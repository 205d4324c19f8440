package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;

/** Looks the app's resources up by name. */
public final class ResourceUtils {

    /** @return the id of the string resource of that name, or 0 when there is none. */
    public static int getResourceId(Context context, String name) {
        return identifier(context, name, "string");
    }

    /** @return the id of the view id resource of that name, or 0 when there is none. */
    public static int getId(Context context, String name) {
        return identifier(context, name, "id");
    }

    /** @return the id of the layout of that name, or 0 when there is none. */
    public static int getLayoutId(Context context, String name) {
        return identifier(context, name, "layout");
    }

    /** @return the integer resource of that name, or 0 when there is none. */
    public static int getInteger(Context context, String name) {
        int id = identifier(context, name, "integer");
        return id == 0 ? 0 : context.getResources().getInteger(id);
    }

    private static int identifier(Context context, String name, String type) {
        return context == null ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
