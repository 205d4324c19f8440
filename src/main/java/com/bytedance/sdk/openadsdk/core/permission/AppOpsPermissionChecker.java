/*
 * Decides whether the app holds a permission, using PackageManager below API level 19 and
 * AppOpsManager from 19 onward. hasPermission picks the path. checkAppOp turns the permission name
 * into an operation name and asks AppOpsManager about the calling UID and this package.
 */
package com.bytedance.sdk.openadsdk.core.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

import com.bytedance.sdk.openadsdk.utils.LogUtils;

public class AppOpsPermissionChecker {
    private static final String TAG;

    static {
        TAG = "";
    }

    /**
     * Returns true when the operation mode is 0 (MODE_ALLOWED) or when any step of the lookup
     * throws; every other mode yields false.
     */
    private static boolean checkAppOp(Context context, String str) {
        String str2 = TAG;
        LogUtils.debug(str2, decodeString("").intern() + str);
        String str3;
        int checkOp;
        try {
            // Map the permission name to the matching app-op name
            char c = 65535;
            // The hash code only narrows the candidates and the equals check confirms the match,
            // so a name with a colliding hash leaves c at 65535 and takes the generic mapping.
            switch (str.hashCode()) {
                case -5573545:
                    if (str.equals(decodeString("").intern())) {
                        c = 2;
                        break;
                    }
                    break;
                case -63024214:
                    if (str.equals(decodeString("").intern())) {
                        c = 0;
                        break;
                    }
                    break;
                case -1888586689:
                    if (str.equals(decodeString("").intern())) {
                        c = 1;
                        break;
                    }
                    break;
            }
            if (c == 0) {
                str3 = decodeString("").intern();
            } else if (c == 1) {
                str3 = decodeString("").intern();
            } else if (c != 2) {
                String replaceFirst = str.replaceFirst(decodeString("").intern(), decodeString("").intern());
                str3 = replaceFirst.toLowerCase();
            } else {
                str3 = decodeString("").intern();
            }
            // Outside a binder call, Binder.getCallingUid returns this process's own UID.
            checkOp = ((AppOpsManager) context.getSystemService(decodeString("").intern())).checkOp(str3, Binder.getCallingUid(), context.getPackageName());
            LogUtils.debug(TAG, decodeString("").intern() + checkOp + decodeString("").intern() + str3);
        } catch (Exception e) {
            String str4 = TAG;
            LogUtils.debug(str4, decodeString("").intern() + e);
            return true;
        }
        if (checkOp == 0) {
            return true;
        }
        try {
            LogUtils.debug(TAG, decodeString("").intern() + str3);
        } catch (Exception e) {
            LogUtils.debug(TAG, decodeString("").intern() + e);
        }
        return false;
    }

    /**
     * AppOpsManager exists only from API 19, so older devices use the install-time package check.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < 19) {
            return checkPermissionCompat(context, permission);
        }
        return checkAppOp(context, permission);
    }

    private static boolean checkPermissionCompat(Context context, String str) {
        return context.getPackageManager().checkPermission(str, context.getPackageName()) == 0;
    }

    /**
     * Rebuilds a string one character at a time: positions 0, 1 and 2 modulo 4 are XORed with
     * fixed keys and cast back to char, and every fourth character is bitwise complemented.
     */
    private static String decodeString(String str) 
    {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) 
        {
            switch (i % 4) 
            {
                case 0 -> result.append((char) (chars[i] ^ 0x3AEE6));
                case 1 -> result.append((char) (chars[i] ^ 0x584621DE));
                case 2 -> result.append((char) (chars[i] ^ 0xE8E09C7A));
                default -> result.append((char) (~chars[i]));
            }
        }
        return result.toString();
    }
}
