/*
 * Thin wrappers over the platform permission check and request calls that stay usable on API
 * levels before 23.
 */
package com.bytedance.sdk.openadsdk.core.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

public class PermissionCompat {
    /**
     * Checks against this process's own PID and UID, and a null name throws
     * IllegalArgumentException. If the check fails, it reports denied (-1) from API 23 and granted
     * (0) before it, when permissions were granted at install time.
     */
    public static int checkSelfPermission(Context context, String str) {
        if (str == null) {
            throw new IllegalArgumentException(decodeString("").intern());
        }
        try {
            return context.checkPermission(str, android.os.Process.myPid(), android.os.Process.myUid());
        }
        catch (Throwable e) 
        {
            e.printStackTrace();
            return Build.VERSION.SDK_INT >= 23 ? -1 : 0;
        }
    }

    /**
     * Below API 23 this does nothing. Otherwise the outcome arrives later in the Activity's
     * onRequestPermissionsResult with the given request code.
     */
    public static void requestPermissions(Activity activity, String[] strArr, int i) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(strArr, i);
        }
    }

    private static String decodeString(String str) 
    {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) 
        {
            switch (i % 4) 
            {
                case 0 -> result.append((char) (chars[i] ^ 0x44DC3));
                case 1 -> result.append((char) (chars[i] ^ 0x587EE8A0));
                case 2 -> result.append((char) (chars[i] ^ 0xB89F8CD4));
                default -> result.append((char) (~chars[i]));
            }
        }
        return result.toString();
    }
}
