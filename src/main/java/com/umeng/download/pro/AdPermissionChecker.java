package com.umeng.download.pro;

import android.app.Activity;
import android.content.Context;

/**
 * The ad download layer's runtime permissions: whether the app holds one, asking for some from an activity, and
 * the activity's answer. (PermissionChecker is the downloader task's check across a binder.)
 */
public interface AdPermissionChecker {

    boolean hasPermission(Context context, String permission);

    void requestPermissions(Activity activity, String[] permissions, AdPermissionCallback callback);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
