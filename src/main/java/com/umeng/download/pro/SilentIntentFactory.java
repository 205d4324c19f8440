package com.umeng.download.pro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Asks the package installer to install the APK at the given path.
 */
public class SilentIntentFactory extends BaseIntentHandler {
    public SilentIntentFactory(Context context, String apkPath) {
        super(context, apkPath);
    }

    @Override
    public Intent buildIntent() {
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE, Uri.fromFile(new File(payload)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
