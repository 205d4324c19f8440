/*
 * Coordinates permission requests from an Activity and reports one result per permission to
 * PermissionListener callbacks. requestPermissions registers the listener first. Below API 23 it
 * answers at once from the current state. From 23 on it reports already granted or undeclared
 * permissions itself and asks the system for the rest. The system's answer reaches listeners only
 * when the Activity passes its result callback on to onRequestPermissionsResult here, which can
 * turn grants into denials before dispatching. The declared-permission set and both listener lists
 * are instance state, used under the synchronized public methods.
 */
package com.bytedance.sdk.openadsdk.core.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.utils.AdUtils;
import com.bytedance.sdk.openadsdk.utils.ResourceUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionManager {
    private static final String TAG;
    private static PermissionManager instance;
    /**
     * Built once at class loading from four fixed entries, plus a fifth on API 16 and above. Each
     * value is a resource ID looked up through AppContext2's context at that moment.
     */
    private static final Map<String, Integer> permissionOpMap;
    /**
     * Permissions treated as declared: the manifest's requested permissions above API 28,
     * otherwise every Manifest.permission constant.
     */
    private final Set<String> declaredPermissions = new HashSet<>(1);
    /**
     * Listeners awaiting grant results; an entry leaves when its listener is collected or its
     * onGrantResult returns true.
     */
    private final List<WeakReference<PermissionListener>> weakListeners = new ArrayList<>(1);
    /**
     * Strong references to the same listeners, keeping them reachable until the next dispatch
     * empties this list.
     */
    private final List<PermissionListener> listeners = new ArrayList<>(1);

    static {
        TAG = "";
        permissionOpMap = new HashMap<>();
        permissionOpMap.put(decodeString("").intern(), ResourceUtils.getResourceId(AppContext2.getContext(), decodeString("").intern()));
        permissionOpMap.put(decodeString("").intern(), ResourceUtils.getResourceId(AppContext2.getContext(), decodeString("").intern()));
        permissionOpMap.put(decodeString("").intern(), ResourceUtils.getResourceId(AppContext2.getContext(), decodeString("").intern()));
        permissionOpMap.put(decodeString("").intern(), ResourceUtils.getResourceId(AppContext2.getContext(), decodeString("").intern()));
        int i = Build.VERSION.SDK_INT;
        if (i >= 16) {
            permissionOpMap.put(decodeString("").intern(), ResourceUtils.getResourceId(AppContext2.getContext(), decodeString("").intern()));
        }
    }

    private PermissionManager() {
        initPermissionSet();
    }

    // Drops the given listener as well as any listener that has been garbage collected
    private synchronized void removeListener(PermissionListener listener) {
        Iterator<WeakReference<PermissionListener>> it = this.weakListeners.iterator();
        while (it.hasNext()) {
            WeakReference<PermissionListener> reference = it.next();
            if (reference.get() == listener || reference.get() == null) {
                it.remove();
            }
        }
        Iterator<PermissionListener> it2 = this.listeners.iterator();
        while (it2.hasNext()) {
            if (it2.next() == listener) {
                it2.remove();
            }
        }
    }

    /**
     * Only the first min(permissions.length, grantResults.length) pairs are offered. Each listener
     * gets them in order until onGrantResult returns true, which removes it. A listener returning
     * false for every pair stays in the weak list, no longer strongly held.
     */
    private void dispatchResults(String[] permissions, int[] grantResults, String[] strArr2) {
        try {
            int length = permissions.length;
            if (grantResults.length < length) {
                length = grantResults.length;
            }
            Iterator<WeakReference<PermissionListener>> it = this.weakListeners.iterator();
            while (it.hasNext()) {
                PermissionListener listener = it.next().get();
                int i = 0;
                while (true) {
                    if (i < length) {
                        if (listener == null || listener.onGrantResult(permissions[i], grantResults[i])) {
                            it.remove();
                            break;
                        }
                        i++;
                    } else {
                        break;
                    }
                }
            }
            // Every strong reference is released, whatever each listener answered.
            Iterator<PermissionListener> it2 = this.listeners.iterator();
            while (it2.hasNext()) {
                it2.next();
                it2.remove();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Nothing is asked of the system here. Each permission is reported as NOT_DECLARED, DENIED or
     * GRANTED from the current state, and a true return from onResult skips the rest. A listener
     * exception is printed and the loop continues.
     */
    private void handleLegacyRequest(Activity activity, String[] permissions, PermissionListener listener) {
        for (String str : permissions) {
            if (listener != null) {
                try {
                    if (!this.declaredPermissions.contains(str)) {
                        if (listener.onResult(str, PermissionResult.NOT_DECLARED)) {
                            break;
                        }
                    } else if (PermissionCompat.checkSelfPermission(activity, str) != 0) {
                        if (listener.onResult(str, PermissionResult.DENIED)) {
                            break;
                        }
                    } else if (listener.onResult(str, PermissionResult.GRANTED)) {
                        break;
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
        removeListener(listener);
    }

    /**
     * Reports undeclared and already granted permissions right away, ignoring onResult's return
     * value. It returns the declared ones that checkPermission rejects, in input order; for
     * example A granted, B undeclared, C denied yields [C].
     */
    private List<String> getPermissionsToRequest(Activity activity, String[] permissions, PermissionListener listener) {
        List<String> arrayList = new ArrayList<>(permissions.length);
        for (String str : permissions) {
            if (!this.declaredPermissions.contains(str)) {
                if (listener != null) {
                    listener.onResult(str, PermissionResult.NOT_DECLARED);
                }
            } else if (!checkPermission(activity, str)) {
                arrayList.add(str);
            } else if (listener != null) {
                listener.onResult(str, PermissionResult.GRANTED);
            }
        }
        return arrayList;
    }

    private synchronized void addListener(String[] permissions, PermissionListener listener) {
        if (listener == null) {
            return;
        }
        listener.onRequest(permissions);
        this.listeners.add(listener);
        this.weakListeners.add(new WeakReference<>(listener));
    }

    /**
     * Any exception is printed, and dispatchResults is then not reached for this call.
     */
    public synchronized void onRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults) {
        try {
            new ArrayList<>(3);
            int length = permissions.length;
            for (int i = 0; i < length; i++) {
                String str = permissions[i];
                // In effect a result other than -1 becomes -1 when the app-op check is enabled and
                // AppOpsPermissionChecker refuses. For example, a system grant of 0 whose app op
                // is not allowed is dispatched as -1.
                if ((grantResults[i] == -1 || (AdUtils.isAppOpsCheckNeeded() && !AppOpsPermissionChecker.hasPermission(activity, str))) && grantResults[i] != -1) {
                    grantResults[i] = -1;
                }
            }
            dispatchResults(permissions, grantResults, null);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Copies every non-empty requested permission from the manifest; 4096 is
     * PackageManager.GET_PERMISSIONS. A missing context, package manager or package info, or any
     * exception, leaves the set as it was.
     */
    private void loadDeclaredPermissions() {
        Context context = AppContext2.getContext();
        if (context == null) {
            return;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            if (packageManager == null) {
                return;
            }
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 4096);
            if (packageInfo == null) {
                return;
            }
            String[] requestedPermissions = packageInfo.requestedPermissions;
            if (requestedPermissions != null && requestedPermissions.length != 0) {
                for (int i = 0; i < requestedPermissions.length; i++) {
                    if (!TextUtils.isEmpty(requestedPermissions[i])) {
                        this.declaredPermissions.add(requestedPermissions[i]);
                    }
                }
            }
        } catch (Throwable unused) {
        }
    }

    /**
     * Up to API 28 the set is every public Manifest.permission constant read by reflection, so any
     * platform permission counts as declared.
     */
    private synchronized void initPermissionSet() {
        String str = null;
        if (Build.VERSION.SDK_INT > 28) {
            loadDeclaredPermissions();
            return;
        }
        for (Field field : Manifest.permission.class.getFields()) {
            try {
                // The fields are static, so the object passed to get is ignored.
                str = (String) field.get("");
            } catch (IllegalAccessException e) {
                Log.e(TAG, decodeString("").intern(), e);
            }
            this.declaredPermissions.add(str);
            str = null;
        }
    }

    /**
     * A null context gives false. Without the app-op check, a denied self-check fails only for
     * declared permissions, so a platform-denied undeclared permission still returns true. With
     * the check, a refusal from AppOpsPermissionChecker also gives false.
     */
    public synchronized boolean checkPermission(Context context, String str) {
        boolean z = false;
        if (context == null) {
            return false;
        }
        boolean z2 = true;
        if (AdUtils.isAppOpsCheckNeeded()) {
            if (!AppOpsPermissionChecker.hasPermission(context, str) || (PermissionCompat.checkSelfPermission(context, str) != 0 && this.declaredPermissions.contains(str))) {
                z2 = false;
            }
            z = z2;
        } else {
            if (PermissionCompat.checkSelfPermission(context, str) != 0) {
                if (this.declaredPermissions.contains(str)) {
                    z2 = false;
                }
            }
            z = z2;
        }
        return z;
    }

    /**
     * addListener runs first, so onRequest comes before any onResult of this call. When nothing is
     * left to request, the listener is removed at once; otherwise it stays registered until the
     * system's answer is dispatched.
     */
    public synchronized void requestPermissions(Activity activity, String[] permissions, PermissionListener listener) {
        if (activity == null) {
            return;
        }
        try {
            addListener(permissions, listener);
            if (Build.VERSION.SDK_INT < 23) {
                handleLegacyRequest(activity, permissions, listener);
            } else {
                List<String> permissionsToRequest = getPermissionsToRequest(activity, permissions, listener);
                if (permissionsToRequest.isEmpty()) {
                    removeListener(listener);
                } else {
                    // Request code 1 is used for every request and comes back to the Activity with
                    // the results.
                    PermissionCompat.requestPermissions(activity, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 1);
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Creates the single instance on first call, which also fills the declared-permission set.
     */
    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    /**
     * Rebuilds a string per character: positions 0 to 2 modulo 4 are XORed with fixed keys, and
     * every fourth character is bitwise complemented.
     */
    private static String decodeString(String str) 
    {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) 
        {
            switch (i % 4) 
            {
                case 0 -> result.append((char) (chars[i] ^ 0x29ED6));
                case 1 -> result.append((char) (chars[i] ^ 0x56BB9E2D));
                case 2 -> result.append((char) (chars[i] ^ 0xABC33863));
                default -> result.append((char) (~chars[i]));
            }
        }
        return result.toString();
    }
}
