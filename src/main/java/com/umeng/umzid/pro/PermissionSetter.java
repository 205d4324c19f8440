package com.umeng.umzid.pro;

/** Calls the platform's file-permission setter, found by class name, on a path. */
public final class PermissionSetter {

    private PermissionSetter() {
    }

    /** @return the setter's result, or -1 when it cannot be called. */
    public static int setPermissions(String className, String path, int mode, int uid, int gid) {
        try {
            Object result = Class.forName(className)
                    .getMethod("setPermissions", String.class, int.class, int.class, int.class)
                    .invoke(null, path, mode, uid, gid);
            return result instanceof Integer ? (Integer) result : 0;
        } catch (Throwable t) {
            return -1;
        }
    }
}
