/*
 * Checks and requests Android runtime permissions. requestPermissions stores the callback and asks
 * the Activity on API 23 and above. onRequestPermissionsResult later reports the first
 * permission's outcome to that stored callback. Below API 23 the callback is told granted at once.
 */
package com.umeng.download.pro;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionRequester implements AdPermissionChecker {

    /**
     * Holds only the latest callback, so a second request made before the first result arrives
     * replaces it.
     */
    private AdPermissionCallback callback;

    /**
     * 权限申请的回调
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is inspected, and requestCode is ignored. An empty result array,
        // as happens when a request is interrupted, triggers no callback.
        if (grantResults.length > 0 && callback != null) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // 如果用户拒绝了权限申请，那么直接回调onDenied方法
                callback.onDenied(permissions[0]);

            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户授予了权限
                callback.onGranted();
            }
        }
    }

    @Override
    public boolean hasPermission(Context context, String manifestPermission) {
        // A null context returns false without checking anything.
        if (context != null) {
            return com.bytedance.sdk.openadsdk.core.permission.PermissionCompat.checkSelfPermission(context, manifestPermission) == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    @Override
    public void requestPermissions(Activity activity, final String[] permissions, AdPermissionCallback callback) {
        // 判断SDK版本，API 23及以上需要动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.callback = callback;
            // The request code is fixed at 1.
            activity.requestPermissions(permissions, 1);
        } else {
            // 权限直接会默认赠与
            if (callback != null) {
                callback.onGranted();
            }
        }
    }
}
