/*
 * Classifies the device's current connection and turns it into a short name. getNetworkType2 asks
 * ConnectivityManager for the active network, and for mobile links it asks TelephonyManager for
 * the radio subtype and buckets it. getNetworkTypeName(Context) chains that lookup with the
 * enum-to-name switch, and isNetworkAvailable repeats the active-network check as a boolean.
 * Failures are caught and mapped to fallbacks: MOBILE for the type, false for availability, and
 * the empty initial value for the name.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.bytedance.tea.crash.upload.network.NetworkType;

public final class NetworkUtils {

    private static NetworkType getNetworkType2(Context context) {
        try {
            NetworkInfo network;
            // The service name comes from the decoder. A null manager counts as no network.
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(decodeString("").intern());
            if (connManager == null) {
                return NetworkType.NONE;
            }

            network = connManager.getActiveNetworkInfo();

            // An active network that reports itself unavailable is treated the same as having no
            // network, and ends at NONE below.
            if (network != null && network.isAvailable()) {
                int type = network.getType();
                // Wi-Fi is checked first and only TYPE_MOBILE is split by subtype. Any other
                // connection type, such as Ethernet or Bluetooth, is reported as plain MOBILE.
                if (ConnectivityManager.TYPE_WIFI == type) {
                    return NetworkType.WIFI;
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    // Any exception here, such as a null TelephonyManager or a denied phone-state
                    // permission, is caught by the Throwable handler and gives MOBILE.
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(decodeString("").intern());
                    int sub = telephonyManager.getNetworkType();
                    // Example: LTE gives MOBILE_4G, and HSDPA or HSPA give MOBILE_3G. GPRS, EDGE
                    // and any subtype not listed fall to the default and give MOBILE.
                    switch (sub) {
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            return NetworkType.MOBILE_3G;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return NetworkType.MOBILE_4G;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return NetworkType.MOBILE_3G;
                        default:
                            return NetworkType.MOBILE;
                    }

                } else {
                    return NetworkType.MOBILE;
                }
            }

            return NetworkType.NONE;
        }catch (Throwable e) {
            return NetworkType.MOBILE;
        }
    }

    /**
     * Returns false for a missing service, no active network, an unavailable network or any
     * exception.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(decodeString("").intern());
            if (connManager == null) {
                return false;
            }
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Each of the five listed enum values maps to its own decoded label. NONE keeps the initial
     * empty result. A null type makes the switch throw NullPointerException, which is caught, so
     * null also returns the empty result.
     */
    public static String getNetworkTypeName(NetworkType type) {
        String result = "";
        try {
            switch (type) {
                case WIFI:
                    result = decodeString("").intern();
                    break;
                case MOBILE_2G:
                    result = decodeString("").intern();
                    break;
                case MOBILE_3G:
                    result = decodeString("").intern();
                    break;
                case MOBILE_4G:
                    result = decodeString("").intern();
                    break;
                case MOBILE:
                    result = decodeString("").intern();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Never throws, because both steps catch their own failures.
     */
    public static String getNetworkTypeName(Context context) {
        NetworkType type = getNetworkType2(context);
        return getNetworkTypeName(type);
    }

    // Decodes an XOR-obfuscated string.
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        int i = 0;
        while (i < charArray.length) {
            // Position modulo 4 selects XOR with one of three constants or, at position 3, a
            // bitwise complement.
            int i2 = i % 4;
            if (i2 == 0) {
                sb.append((char) (charArray[i] ^ 0x29836));
            } else if (i2 == 1) {
                sb.append((char) (charArray[i] ^ 0x56bb0f8b));
            } else if (i2 == 2) {
                sb.append((char) (charArray[i] ^ 0xaa6459e9));
            } else {
                sb.append((char) (~charArray[i]));
            }
            i++;
        }
        return sb.toString();
    }

}
