package com.bytedance.sdk.openadsdk.core;

import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTDownloadEventLogger;
import com.bytedance.sdk.openadsdk.cache.CacheCleaner;
import com.bytedance.sdk.openadsdk.cache.LimitedCacheManager;
import com.bytedance.sdk.openadsdk.utils.ActionQueue;
import com.bytedance.sdk.openadsdk.utils.LogUtils;
import com.umeng.download.pro.CacheDirs;

/** The ad SDK's own configuration. */
public final class SdkConfig {

    private static final SdkConfig INSTANCE = new SdkConfig();

    private final CacheCleaner cacheCleaner = new LimitedCacheManager(15, 3, true);

    private SdkConfig() {
    }

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    /** @return the SDK's name: the package that it ships in */
    public String getSdkName() {
        return SdkConfig.class.getPackage().getName().replace(".core", "");
    }

    /** @return the host app's id with the ad servers: the setting {@code adhost.app.id} */
    public String getAppId() {
        return CacheDirs.getProvider().getAppId();
    }

    /** @return the host's logger of download events, or null: none is given in this build */
    public TTDownloadEventLogger getDownloadEventLogger() {
        return null;
    }

    /** @return the host's controller of what the SDK may use, or null: none is given in this build */
    public TTCustomController getCustomController() {
        return null;
    }

    /** @return whether the ads' downloads show in the notification bar: the host gives no setting, so they do */
    public boolean isEnabled() {
        return true;
    }

    /** @return whether the host shows its ads full screen: it gives no display setting, so it does not */
    public boolean isFullDisplay() {
        return false;
    }

    /** @return whether the SDK logs its debug lines */
    public boolean isDebug() {
        return LogUtils.isDebugEnabled();
    }

    /** @return the host's queue of prompts, or null: none is given in this build, and prompts then do not show */
    public ActionQueue getActionQueue() {
        return null;
    }

    /** @return the default source of a web cache entry whose slot gives none: the default slot type */
    public String getDefaultSource() {
        return "0";
    }

    /** @return whether the host lets the SDK ask for runtime permissions: no host controller is given, so it does */
    public boolean isPermissionGranted() {
        return true;
    }

    /** @return the cleaner of the playable cache: it keeps the 15 last used entries, and trims to 3 past that */
    public CacheCleaner getCacheCleaner() {
        return cacheCleaner;
    }
}
