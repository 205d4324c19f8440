/*
 * Uses PackageManager to check whether another installed package declares a service that outside
 * apps can reach without a permission. isServiceExported loads that package's service list and
 * looks for an entry that is exported, enabled and has no permission set. It then reports whether
 * that entry's name equals the requested one. Any failure, such as an unknown package, is printed
 * and returned as false.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public class ServiceChecker {

    /**
     * Check whether the queried service is exposed in another apk
     *
     * @return true, if queried service is exposed
     */
    public static boolean isServiceExported(Context context, String pkg, String serviceName) {
        try {
            PackageManager pm = context.getPackageManager();
            // GET_SERVICES is needed so that info.services gets filled. An unknown package throws
            // NameNotFoundException, which the catch below turns into false.
            PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_SERVICES);
            ServiceInfo[] services = info.services;
            if (services != null && services.length > 0) {
                for (ServiceInfo serviceInfo : services) {
                    if (serviceInfo.exported && serviceInfo.enabled
                            && serviceInfo.permission == null) {
                        // serviceName must be the fully qualified class name, since that is the
                        // form ServiceInfo.name holds. A null serviceName never matches.
                        if (serviceInfo.name.equals(serviceName)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;

    }

    // Decodes strings obfuscated with a position-dependent XOR.
    private static String decryptText(String text) {
        StringBuilder decryptedText = new StringBuilder();
        char[] chars = text.toCharArray();
        // The index modulo 4 chooses the transform for each char, as in the decoders of the other
        // classes.
        for (int i = 0; i < chars.length; i++) {
            int tmp = i % 4;
            switch (tmp) {
                case 0:
                    decryptedText.append((char) (chars[i] ^ 261307));
                    break;
                case 1:
                    decryptedText.append((char) (chars[i] ^ 1482837997));
                    break;
                case 2:
                    decryptedText.append((char) (chars[i] ^ 1353090456));
                    break;
                default:
                    decryptedText.append((char) (~chars[i]));
            }

        }

        return decryptedText.toString();
    }
}
