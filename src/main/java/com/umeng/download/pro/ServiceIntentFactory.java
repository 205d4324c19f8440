/*
 * Builds an intent for the screen that grants permission to install unknown apps, scoped to this
 * app through a package: URI.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the screen where the user lets this app install unknown apps.
 */
public class ServiceIntentFactory extends BaseIntentHandler {
    public ServiceIntentFactory(Context context, String apkPath) {
        super(context, apkPath);
    }

    @Override
    public Intent buildIntent() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + context.getPackageName()));
        // Needed because starting an activity from a context that is not an Activity requires a
        // new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
