package com.bytedance.sdk.openadsdk.adhost;

import android.app.Application;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.multipro.cache.CrossProcessPrefs;
import com.ss.android.socialbase.downloader.downloader.DownloadConfig;
import com.umeng.download.pro.AppMonitor;
import com.umeng.download.pro.DownloadConstants;
import com.umeng.download.pro.DownloadFacade;
import com.umeng.download.pro.CacheDirs;
import com.umeng.download.pro.HttpDnsManager;
import com.umeng.download.pro.IdentifierManager;
import com.umeng.download.pro.NetworkUtils;
import com.umeng.download.pro.RemoteConfigLoader;
import com.umeng.download.pro.RetryScheduler;

/**
 * The host app: the program's start. Its onCreate calls the init entry of each part that is in the build.
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        IdentifierManager.init(this);
        AppContext2.init(this);
        AppContext2.onSdkEnabled();
        CrossProcessPrefs.init(this);
        HttpDnsManager.getInstance().init(this, true);
        CacheDirs.setRequestListener(HttpDnsManager.getInstance());
        RemoteConfigLoader.getInstance(this).startFetch(NetworkUtils.isNetworkAvailable(this));
        DownloadFacade.getInstance(this).getStorage().withDownloadTask(new DownloadConfig(this)
                .setEventHandler(() -> DownloadConstants.defaultConfig).setQueueStore(new RetryScheduler()));
        AppMonitor.init(this, new HostCrashConfig(), true, true);
    }
}
