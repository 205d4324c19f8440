package com.bytedance.sdk.openadsdk.adhost;

import android.app.Application;

import com.umeng.download.pro.IdentifierManager;

/**
 * The host app: the program's start. Its onCreate calls the init entry of each part that is in the build.
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        IdentifierManager.init(this);
    }
}
