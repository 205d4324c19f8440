/*
 * Launches external targets (scheme URLs, app-link URLs, plain URIs and installed apps by package)
 * and reports each outcome as a Range built from integer codes instead of throwing. openScheme and
 * openLink use the context held by AdConfig, while the other entry points take the caller's
 * context. openAppLink chooses between openWithPackage and openUri using RomDetector2 and an
 * installed-package check. Exceptions from startActivity are caught and mapped to failure codes,
 * except in tryStartActivity, which returns a boolean.
 */
package com.umeng.download.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ss.android.downloadlib.activity.TTDelegateActivity;

/**
 * 处理Scheme类型的deeplink
 */
public class AppLinkOpener {

    /**
     *打开scheme，打开指定APP的目标页面。
     * @param deeplinkUrl  跳转页面的URL
     */
    public static Range openScheme(String deeplinkUrl) {
        // An empty or null URL returns Range(2, 21) before AdConfig or any intent is touched.
        if(TextUtils.isEmpty(deeplinkUrl)) {
            return new Range(2, 21);
        }
        Context context = AdConfig.getContext();
        Uri schemeUri = Uri.parse(deeplinkUrl);
        Intent intent = new Intent(decode("").intern());
        intent.setData(schemeUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A launch happens only when some activity can handle the intent; otherwise Range(2) is
        // returned and nothing is started.
        if(PackageUtils.canResolveIntent(context, intent)) {
            // One settings value picks the route. With value 0, an enabled launch policy and SDK
            // below 29, or with value 1 on SDK 26 to 28, the URL goes to TTDelegateActivity
            // instead of being started here. For example, value 1 on SDK 29 falls through to the
            // else branch and starts the intent directly.
            boolean isApi29 = AdConfig.getSettings().optInt(decode("").intern()) == 0 && AdConfig.getLaunchPolicy() != null && AdConfig.getLaunchPolicy().isEnabled() && Build.VERSION.SDK_INT < 29;
            if (isApi29) {
                TTDelegateActivity.launchOpenUrl(deeplinkUrl);
            } else if (AdConfig.getSettings().optInt(decode("").intern()) == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < 29) {
                TTDelegateActivity.launchOpenUrl(deeplinkUrl);
            } else {
                // On the direct path the URL is also copied into an extra, and the intent is
                // started from the AdConfig context, which is never checked to be an Activity.
                intent.putExtra(decode("").intern(), deeplinkUrl);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    AdConfig.getContext().startActivity(intent);
                } catch (Exception e) {
                    return new Range(2);
                }
            }
            // Range(1) is returned both for the delegate routes and for a direct start that did
            // not throw.
            return new Range(1);
        } else {
            return new Range(2);
        }
    }

    public static Range openAppLink(Context context, String appLinkUrl) {
        // A null context or an empty URL gives Range(6, 11).
        if (context == null || TextUtils.isEmpty(appLinkUrl)) {
            return new Range(6, 11);
        }
        // If the ROM check fails or the package named by the decoded constant is missing, the URL
        // gets a decoded prefix and is opened as a generic URI; otherwise the explicit-component
        // path is tried.
        if (!RomDetector2.matchesDefaultRom() || !PackageUtils.isPackageInstalled(context, decode("").intern())) {
            return openUri(context, Uri.parse(decode("").intern() + appLinkUrl));
        } else {
            return openWithPackage(context, appLinkUrl);
        }
    }

    /**
     * Targets one fixed component by class name with no resolution check, so an exception from
     * startActivity, such as ActivityNotFoundException, becomes Range(6, 14).
     */
    private static Range openWithPackage(Context context, String appLinkUrl) {
        try {
            Uri appLinkUri = Uri.parse(decode("").intern() + appLinkUrl);
            Intent intent = new Intent();
            intent.setClassName(decode("").intern(), decode("").intern());
            intent.setData(appLinkUri);
            context.startActivity(intent);
            return new Range(5);
        } catch (Exception e) {
            return new Range(6, 14);
        }
    }

    public static Range openUri(Context context, Uri url) {
        // A null scheme also fails the equals check, so it returns Range(6, 12) the same way a
        // wrong scheme does.
        if(context == null || url == null || !decode("").intern().equals(url.getScheme())) {
            return new Range(6, 12);
        }
        try {
            Intent intent = new Intent(decode("").intern(), url);
            // An unresolvable intent returns Range(6, 13) before startActivity is attempted.
            if(!PackageUtils.canResolveIntent(context, intent)) {
                return new Range(6, 13);
            }
            // The package from getRomType is pinned only when it is installed and the default-ROM
            // check fails; otherwise the system chooses the handler.
            String packageName = RomDetector2.getRomType();
            if(PackageUtils.isPackageInstalled(context, packageName) && !RomDetector2.matchesDefaultRom()) {
                intent.setPackage(packageName);
            }
            // Starting an activity from a non-Activity context needs NEW_TASK, while Activity
            // contexts keep the caller's task.
            if(!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return new Range(5);
        } catch (Exception e) {
            return new Range(6, 14);
        }
    }

    public static Range launchApp(Context context, String appPkg) {
        // A null launch intent and a failed start both give Range(4); only a start that does not
        // throw gives Range(3).
        Intent intent = PackageUtils.getLaunchIntent(context, appPkg);
        if(intent == null) {
            return new Range(4);
        }
        intent.putExtra(decode("").intern(), true);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            return new Range(4);
        }
        return new Range(3);
    }

    /**
     * Unlike openScheme, no resolution check is made, and any Throwable from parsing or starting
     * is printed and turned into false.
     */
    public static boolean tryStartActivity(Context context, String deeplink) {
        if (context == null) return false;
        try {
            Uri schemeUri = Uri.parse(deeplink);
            Intent intent = new Intent(decode("").intern());
            intent.setData(schemeUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(decode("").intern(), deeplink);
            context.startActivity(intent);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Range openLink(String packageName) {
        // Same as launchApp, but uses the AdConfig context instead of a caller-supplied one.
        return launchApp(AdConfig.getContext(), packageName);
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(String s) {
        // Each character is transformed by its index modulo 4: indexes 0 to 2 are XORed with fixed
        // constants and index 3 is bitwise-inverted, and the char cast keeps only the low 16 bits
        // of each result.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x47a53));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x588d838c));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0xec1a9ab3));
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

}
