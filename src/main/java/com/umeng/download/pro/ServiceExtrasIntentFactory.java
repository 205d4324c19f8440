package com.umeng.download.pro;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the security settings, where older systems allow unknown sources, naming the APK waiting for it.
 */
public class ServiceExtrasIntentFactory extends BaseIntentHandler {
    public ServiceExtrasIntentFactory(Context context, String apkPath) {
        super(context, apkPath);
    }

    @Override
    public Intent buildIntent() {
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        intent.putExtra("apk_path", payload);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
