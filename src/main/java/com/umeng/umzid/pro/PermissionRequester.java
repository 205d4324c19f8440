/*
 * Pairs each permission request with a string key so TTDelegateActivity can report back to the
 * caller. requestPermissions stores the callback under a key made from the current time and passes
 * that key along with the permissions. notifyResult or notifyComplete later removes the callback
 * by key and invokes it, so each stored callback fires at most once. The shared map is wrapped
 * with Collections.synchronizedMap, so each put and remove is atomic.
 */
package com.umeng.umzid.pro;

import android.text.TextUtils;

import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.umeng.download.pro.AdConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PermissionRequester {
    /**
     * An entry stays until one of the notify methods removes it, so a request that is never
     * notified keeps its callback referenced.
     */
    private static Map<String, Callback> callbacks = Collections.synchronizedMap(new HashMap<String, Callback>());

    public static void notifyResult(String key, String result) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Because the callback is removed before it is invoked, a second notification for the same
        // key, or notifyComplete after notifyResult, finds nothing and returns silently.
        Callback callback = removeCallback(key);
        if (null == callback) {
            return;
        }
        callback.onResult(result);
    }

    private static Callback removeCallback(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        } else {
            return callbacks.remove(key);
        }
    }

    private static void putCallback(String key, Callback callback) {
        // Empty keys and null callbacks are not stored, yet requestPermissions still launches the
        // request with a null callback, and the later notification then finds nothing.
        if (TextUtils.isEmpty(key) || null == callback) {
            return;
        }
        callbacks.put(key, callback);
    }

    public static void requestPermissions(String[] permissions, Callback callback) {
        // A null or empty permission array returns without storing or launching, so the callback
        // is never invoked.
        if (null == permissions || permissions.length <= 0) {
            return;
        }
        long nowTime = System.currentTimeMillis();
        // Two requests in the same millisecond get the same key, so the second put replaces the
        // first callback.
        String key = String.valueOf(nowTime);
        putCallback(key, callback);
        TTDelegateActivity.launchPermissionRequest(key, permissions);
    }

    public static boolean checkPermission(String permission) {
        // Delegates to the permission checker held by AdConfig, using the shared AdConfig context.
        return AdConfig.getPermissionChecker().hasPermission(AdConfig.getContext(), permission);
    }

    public static void notifyComplete(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Callback callback = removeCallback(key);
        if (null == callback) {
            return;
        }
        callback.onComplete();
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(String s) {
        // Applies the same index-modulo-4 transform with this class's own XOR constants, and
        // inverts every fourth character.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x307cf));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x56daf7ad));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0x15e194bc));
                        break;
                    }
                default:
                    {
                        builder.append((char) ~cs[i]);
                        break;
                    }
            }
        }
        return builder.toString();
    }

    public interface Callback {
        /**
         * Decodes an obfuscated string constant.
         */
        private static String decode(String s) {
            // Applies the same per-index transform with constants specific to Callback.
            StringBuilder builder = new StringBuilder();
            char[] cs = s.toCharArray();
            for (int i = 0; i < cs.length; i++) {
                switch (i % 4) {
                    case 0:
                        {
                            builder.append((char) (cs[i] ^ 0x33d02));
                            break;
                        }
                    case 1:
                        {
                            builder.append((char) (cs[i] ^ 0x581c4b43));
                            break;
                        }
                    case 2:
                        {
                            builder.append((char) (cs[i] ^ 0x1bfc8e5a));
                            break;
                        }
                    default:
                        {
                            builder.append((char) ~cs[i]);
                            break;
                        }
                }
            }
            return builder.toString();
        }

        /**
         * Invoked through notifyComplete only after the callback has been removed from the map.
         */
        void onComplete();
        /**
         * Receives the string passed to notifyResult and, like onComplete, runs at most once per
         * stored registration.
         */
        void onResult(String s);
    }

}
