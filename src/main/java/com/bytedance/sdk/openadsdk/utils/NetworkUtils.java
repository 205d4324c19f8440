package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bytedance.sdk.openadsdk.preload.geckox.utils.DeviceIdUtils;

/** The network the device is on. */
public final class NetworkUtils {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_MOBILE = 1;
    public static final int TYPE_WIFI = 4;

    private NetworkUtils() {
    }

    /** @return TYPE_NONE when offline, TYPE_WIFI on Wi-Fi or Ethernet, TYPE_MOBILE on any other network */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        int type = info.getType();
        return type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET ? TYPE_WIFI : TYPE_MOBILE;
    }

    /** @return the device's Android id, which identifies it to the ad servers */
    public static String getDeviceId(Context context) {
        return DeviceIdUtils.getDeviceId(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != TYPE_NONE;
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == TYPE_WIFI;
    }

    public static boolean isMobileNetwork(Context context) {
        return getNetworkType(context) == TYPE_MOBILE;
    }
}
