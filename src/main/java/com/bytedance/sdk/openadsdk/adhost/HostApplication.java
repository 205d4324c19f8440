/*
 * Starts the app's parts in one fixed order when the process's Application is created. The crash
 * monitor is set up last, with HostCrashConfig supplying its parameters.
 */
package com.bytedance.sdk.openadsdk.adhost;

import android.app.Application;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.cache.WebResourceCache;
import com.bytedance.sdk.openadsdk.core.config.SettingsFetcher;
import com.bytedance.sdk.openadsdk.downloadnew.helper.AdDownloadManager;
import com.bytedance.sdk.openadsdk.multipro.cache.CrossProcessPrefs;
import com.ss.android.socialbase.appdownloader.AppDownloadManager;
import com.umeng.download.pro.AppMonitor;
import com.umeng.download.pro.CacheDirs;
import com.umeng.download.pro.HttpDnsManager;
import com.umeng.download.pro.IdentifierManager;
import com.umeng.download.pro.NetworkUtils;
import com.umeng.download.pro.RemoteConfigLoader;

/**
 * The host app: the program's start. Its onCreate calls the init entry of each part that is in the build.
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        IdentifierManager.init(this);
        AppContext2.init(this);
        // Runs after AppContext2.init with this app, as do the getAdConfigManager call and the
        // other AppContext2 uses below.
        AppContext2.onSdkEnabled();
        CrossProcessPrefs.init(this);
        HttpDnsManager.getInstance().init(this, true);
        // The same HttpDnsManager instance that was just initialized becomes CacheDirs' request
        // listener.
        CacheDirs.setRequestListener(HttpDnsManager.getInstance());
        // Network availability is checked only once, at this point, and the result is passed to
        // startFetch.
        RemoteConfigLoader.getInstance(this).startFetch(NetworkUtils.isNetworkAvailable(this));
        SettingsFetcher.getInstance(AppContext2.getAdConfigManager()).requestSettings();
        WebResourceCache.getInstance().init();
        AdDownloadManager.init(this);
        AppDownloadManager.getInstance().setPackageTag(getPackageName() + ".fileprovider"); // the manifest's authority of com.umeng.download.pro.v
        // Each start creates a new HostCrashConfig, whose getters read the app id, version and
        // channel.
        AppMonitor.init(this, new HostCrashConfig(), true, true);
    }
}
