/*
 * Gives the intent that opens the app whose package name the base handler keeps in payload.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.content.Intent;

/**
 * Launches the app of the given package.
 */
public class BootIntentFactory extends BaseIntentHandler {
    public BootIntentFactory(Context context, String packageName) {
        super(context, packageName);
    }

    @Override
    public Intent buildIntent() {
        // This is null when the package has no launcher entry.
        return context.getPackageManager().getLaunchIntentForPackage(payload);
    }
}
