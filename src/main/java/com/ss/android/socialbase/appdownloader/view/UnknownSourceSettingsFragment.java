/*
 * Opens a settings screen for the app's own package, and when that returns, dismisses
 * InstallPermissionDialog according to its hasNotificationPermission check. openSettings tries
 * four Intent builders in order and moves to the next whenever starting the previous one throws.
 * Every builder except buildDefaultIntent needs an application context and returns null without
 * one. All launches use request code 1000, and onActivityResult reacts the same way whatever code
 * or result comes back.
 */
package com.ss.android.socialbase.appdownloader.view;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.umeng.download.pro.InstallPermissionDialog;
import com.umeng.download.pro.DownloadConstants;

public class UnknownSourceSettingsFragment extends Fragment {

    /**
     * Prefers the downloader's global app context. The hosting activity's application context is
     * used only when that is null and the activity is attached and not finishing; otherwise the
     * result is null.
     */
    private Context getAppContext() {
        Context context = DownloadManager.getAppContext();
        if (context == null && getActivity() != null && !getActivity().isFinishing()) {
            context = getActivity().getApplicationContext();
        }
        return context;
    }

    private Intent buildSettingsIntent() {
        Context context = getAppContext();
        if (context == null) {
            return null;
        }

        // The same package name is stored under three different extra keys and the uid under two.
        Intent intent = new Intent(decodeString("").intern());
        String pkg = context.getPackageName();
        intent.putExtra(decodeString("").intern(), pkg);
        intent.putExtra(decodeString("").intern(), pkg);
        intent.putExtra(decodeString("").intern(), pkg);

        int uid = context.getApplicationInfo().uid;
        intent.putExtra(decodeString("").intern(), uid);
        intent.putExtra(decodeString("").intern(), uid);
        return intent;
    }

    public Intent buildManufacturerIntent() {
        Context context = getAppContext();
        if (context == null) {
            return null;
        }

        String pkg = context.getPackageName();
        // Matching is by substring of the lowercased Build.MANUFACTURER; an empty manufacturer
        // goes straight to the generic package-URI Intent at the end.
        if (!TextUtils.isEmpty(android.os.Build.MANUFACTURER)) {
            String m = android.os.Build.MANUFACTURER.toLowerCase();
            if (m.contains(DownloadConstants.romName)) {
                Intent intent = new Intent();
                intent.putExtra(decodeString("").intern(), pkg);
                intent.setComponent(new ComponentName(decodeString("").intern(), decodeString("").intern()));
                return intent;
            } else if (m.contains(decodeString("").intern())) {
                Intent intent = new Intent();
                intent.putExtra(decodeString("").intern(), pkg);
                // From API 25 on, a different component of this vendor's settings app is targeted
                // than on older releases.
                if (Build.VERSION.SDK_INT >= 25) {
                    intent.setComponent(new ComponentName(decodeString("").intern(), decodeString("").intern()));
                } else {
                    intent.setComponent(new ComponentName(decodeString("").intern(), decodeString("").intern()));
                }
                return intent;
            } else if (m.contains(decodeString("").intern()) && Build.VERSION.SDK_INT < 25) {
                Intent intent = new Intent(decodeString("").intern());
                intent.putExtra(decodeString("").intern(), pkg);
                intent.setComponent(new ComponentName(decodeString("").intern(), decodeString("").intern()));
                return intent;
            }
        }
        // The URI is a fixed prefix followed by the package name, so it addresses this app's own
        // entry.
        Uri packageURI = Uri.parse(decodeString("").intern() + context.getPackageName());
        Intent intent = new Intent(decodeString("").intern(), packageURI);
        return intent;
    }

    public Intent buildDetailsIntent() {
        Context context = getAppContext();
        if (context == null) {
            return null;
        }

        // Builds the same Intent as the fallback at the end of buildManufacturerIntent, without
        // any manufacturer check.
        Uri packageURI = Uri.parse(decodeString("").intern() + context.getPackageName());
        Intent intent = new Intent(decodeString("").intern(), packageURI);
        return intent;
    }

    public void openSettings() {
        // Fall back through less specific settings screens if one cannot be opened
        try {
            // A launch that throws, for example because no activity handles the Intent, moves on
            // to the next, more generic builder.
            startActivityForResult(buildSettingsIntent(), 1000);

        } catch (Throwable e) {
            try {
                startActivityForResult(buildManufacturerIntent(), 1000);
            } catch (Throwable e1) {
                try {
                    startActivityForResult(buildDetailsIntent(), 1000);
                } catch (Throwable ignored) {
                    // This last attempt is not guarded, so its failure propagates to the caller of
                    // openSettings.
                    startActivityForResult(buildDefaultIntent(), 1000);
                }

            }
        }
    }

    public static Intent buildDefaultIntent() {
        // Uses no context or package data, so it still works when getAppContext would return null.
        return new Intent(decodeString("").intern());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Neither requestCode nor resultCode is checked; the dialog is dismissed with true when
        // hasNotificationPermission reports true and with false otherwise.
        if (InstallPermissionDialog.hasNotificationPermission()) {
            InstallPermissionDialog.dismissDialog(true);
        } else {
            InstallPermissionDialog.dismissDialog(false);
        }

    }

    // Decodes an obfuscated string literal
    private static String decodeString(String str) {
        // Uses the same per-position scheme as the activity's helper, with its own three XOR
        // constants for positions 0 to 2.
        StringBuilder builder = new StringBuilder();
        char[] array = str.toCharArray();
        for (int i = 0; i < array.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (array[i] ^ 0x436bf));
                    break;
                case 1:
                    builder.append((char) (array[i] ^ 0x5872a664));
                    break;
                case 2:
                    builder.append((char) (array[i] ^ 0x8717bebc));
                    break;
                default:
                    builder.append((char) (~array[i]));
                    break;
            }
        }
        return builder.toString();
    }
}
