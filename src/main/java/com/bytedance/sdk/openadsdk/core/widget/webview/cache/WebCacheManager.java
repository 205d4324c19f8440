/*
 * Singleton that records web-resource cache entries for ads in WebResourceCache, keyed by app
 * name, and keeps their number bounded. cacheAd pulls fields from an ad's extra info and hands
 * them to submitLog, which schedules saveEntry on TaskScheduler. For a new app name, saveEntry
 * stores the fields directly when prefix and title are present, and otherwise fetches JSON from
 * the url through requestConfig and stores that. Every insertion calls trimCache, which removes
 * the oldest entries once the count passes the limit. After saving, a newer version tag or an
 * invalid ResourceCache triggers ResourceCacheManager.updateCache(true).
 */
package com.bytedance.sdk.openadsdk.core.widget.webview.cache;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.SdkConfig;
import com.bytedance.sdk.openadsdk.core.config.ParamsBuilder;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.core.data.TrackingEvent;
import com.bytedance.sdk.openadsdk.image.ConfigManager;
import com.bytedance.sdk.openadsdk.task.TaskScheduler;
import com.bytedance.sdk.openadsdk.utils.LogUtils;
import com.bytedance.sdk.openadsdk.utils.SdkUtils;
import com.umeng.download.pro.HttpResponse;
import com.umeng.download.pro.ResponseFuture;
import com.umeng.download.pro.StringRequest;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Web资源缓存统一管理类
 */
class WebCacheManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile WebCacheManager sInstance;
    //更新缓存开关
    private AtomicBoolean updating = new AtomicBoolean(false);

    private WebCacheManager() {
    }

    public static WebCacheManager getInstance() {
        if (sInstance == null) {
            synchronized (WebCacheManager.class) {
                if (sInstance == null) {
                    sInstance = new WebCacheManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 请求云端配置策略
     */
    private JSONObject requestConfig(String url) {

        // request.get() blocks the calling thread until the response arrives; here it is reached
        // from the task scheduled by submitLog.
        ResponseFuture<String> request = ResponseFuture.create();
        new StringRequest(0, url, request).setShouldCache(false).build(ConfigManager.getInstance(AppContext2.getContext()).getRequestQueue());
        try {
            HttpResponse response = request.get();
            // Returns null for a failed or empty response, and for any exception, including a body
            // that is not valid JSON.
            if (response != null && response.isSuccess()) {
                String result = (String) response.result;
                if (result != null) {
                    return new JSONObject(result);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 剔除多余缓存
     */
    private void trimCache() {
        if (AppContext2.getAdConfigManager() == null) {
            return;
        }
        int limit = AppContext2.getAdConfigManager().getWebCacheLimit();
        // A missing or non-positive configured limit falls back to 100 entries.
        if (limit <= 0) {
            //default
            limit = 100;
        }

        List<TrackingEvent> list = WebResourceCache.getInstance().loadAll();
        // Nothing is trimmed while the entry count is at or below the limit.
        if (list.isEmpty() || limit >= list.size()) {
            LogUtils.debug(("".intern()), ("".intern() + limit + "".intern() + list.size()));
            return;
        }
        // The TreeMap is keyed by duration, which insertEntry and saveRemote set to the insert
        // time, so iteration runs oldest first. Entries with the same timestamp collapse, and only
        // the last one put is kept.
        Map<Long, TrackingEvent> map = new TreeMap<>();
        for (TrackingEvent entry : list) {
            map.put(entry.getDuration(), entry);
        }
        HashSet<String> removedKeys = new HashSet<>();
        // Trims down to 75% of the limit: 101 entries with limit 100 gives 101 - 75 = 26 removals.
        int trimSize = (int) (list.size() - limit * 0.75f);
        int deleted = 0;
        for (Map.Entry<Long, TrackingEvent> item : map.entrySet()) {
            if (item == null) {
                continue;
            }
            if (deleted >= trimSize) {
                break;
            }
            // The counter advances even when the entry is null, so null values use up part of
            // trimSize.
            deleted++;
            long key = item.getKey();
            TrackingEvent entry = item.getValue();
            if (entry == null) {
                continue;
            }
            // Removal goes by label, which holds the app name set at insert.
            removedKeys.add(entry.getLabel());
        }
        storeUrlSet(removedKeys);
        updating.set(false);
    }

    /**
     * 广告数据入库方法
     */
    public void cacheAd(AdInfo ad) {
        if (ad == null || ad.getExtraInfo() == null) {
            return;
        }

        String appName = ad.getExtraInfo().getAppName();
        String urlPrefix = ad.getExtraInfo().getUrlPrefix();
        String title = ad.getExtraInfo().getTitle();
        String url = ad.getExtraInfo().getUrl();
        String tag = ad.getExtraInfo().getTag();
        // The slot type derived from the ad's slot key becomes the sdk/config string stored with
        // the entry.
        int convert = SdkUtils.getSlotType(ad.getSlotKey());
        ParamsBuilder env = ParamsBuilder.obtain()
                .withAppName(appName)
                .withTitle(title)
                .withContent(urlPrefix)
                .withUrl(url)
                .withSource(tag);
        LogUtils.debug(("".intern()), ("".intern() + convert));
        submitLog(env, convert + "");
    }

    /**
     * 异步保存缓存数据
     */
    public void submitLog(final ParamsBuilder args, final String config) {
        if (args == null) {
            LogUtils.error(("".intern()), ("".intern()));
            return;
        }
        final String appName = args.appName;
        final String urlPrefix = args.content;
        final String title = args.title;
        final String url = args.url;
        final String tag = args.source;
        // An empty config falls back to SdkConfig's default source.
        final String cfg = TextUtils.isEmpty(config) ? SdkConfig.getInstance().getDefaultSource() : config;
        // The app name is the lookup key for entries, so the save is dropped without one.
        if (TextUtils.isEmpty(appName)) {
            LogUtils.error(("".intern()), ("".intern()));
            return;
        }

        //异步线程处理入库数据
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                saveEntry(appName, url, title, urlPrefix, tag, cfg);
            }
        }, 10);
    }

    /**
     * 具体保存逻辑
     */
    private synchronized void saveEntry(String appName, String url,
                                        String title, String urlPrefix, String tag, String sdk) {
        TrackingEvent dbEntry = findEntry(appName);
        if (dbEntry != null) {
            // An existing entry is rewritten only when both prefix and title are present;
            // otherwise the method returns before the version check below.
            if (TextUtils.isEmpty(urlPrefix) || TextUtils.isEmpty(title)) {
                return;
            }
            insertEntry(sdk, appName, title, url, urlPrefix, tag);
        } else {
            if (TextUtils.isEmpty(urlPrefix)) {
                saveRemote(url, sdk, appName);
            } else if (TextUtils.isEmpty(title)) {
                saveRemote(url, sdk, appName);
            } else {
                insertEntry(sdk, appName, title, url, urlPrefix, tag);
            }
        }
        // The version compared is the tag passed in, against the local config title.
        boolean newer = OfflineConfigStore.isNewerVersion(tag);
        if (!ResourceCache.isCacheValid() || newer) {
            ResourceCacheManager.getInstance().updateCache(true);
        }
    }

    /**
     * 更新入库数据
     */
    private void saveRemote(String url, String sdk, final String appName) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        JSONObject data = requestConfig(url);
        if (data != null) {
            // All three fetched fields must be non-empty, or nothing is stored and no update is
            // triggered.
            String title = data.optString("".intern());
            String urlPrefix = data.optString("".intern());
            String tag = data.optString("".intern());

            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(urlPrefix) || TextUtils.isEmpty(tag)) {
                return;
            }
            // Compared with insertEntry, pkg and source are swapped here: pkg gets the fetched tag
            // and source gets urlPrefix.
            TrackingEvent entry = new TrackingEvent()
                    .setExtra(sdk)
                    .setLabel(appName)
                    .setAdId(title)
                    .setTag(url)
                    .setPkg(tag)
                    .setSource(urlPrefix)
                    .setDuration(Long.valueOf(System.currentTimeMillis()));
            WebResourceCache.getInstance().saveEntry(entry);
            trimCache();

            // Here the fetched urlPrefix is the value tested as a version, not the tag.
            if (OfflineConfigStore.isNewerVersion(urlPrefix)) {
                entry.setSource(urlPrefix);
                ResourceCacheManager.getInstance().updateCache(true);
            }
        }
    }

    /**
     * 入库操作
     */
    private void insertEntry(String sdk, String appName, String title, String url, String urlPrefix, String tag) {
        TrackingEvent entry = new TrackingEvent()
                .setExtra(sdk)
                .setLabel(appName)
                .setAdId(title)
                .setTag(url)
                .setPkg(urlPrefix)
                .setSource(tag)
                .setDuration(Long.valueOf(System.currentTimeMillis()));
        WebResourceCache.getInstance().saveEntry(entry);
        trimCache();
    }

    public void storeUrlSet(Set<String> set) {
        try {
            // Any failure from the store is logged at debug level and swallowed.
            WebResourceCache.getInstance().removeKeys(set);
        } catch (Throwable e) {
            LogUtils.debug(("".intern()), e.getMessage());
        }
    }

    public TrackingEvent findEntry(String dependency) {
        // An empty key returns null without touching the store; findUrls follows the same rule.
        if (TextUtils.isEmpty(dependency)) {
            return null;
        }
        return WebResourceCache.getInstance().getEntry(dependency);
    }

    public Set<String> findUrls(String dependency) {
        if (TextUtils.isEmpty(dependency)) {
            return null;
        }
        return WebResourceCache.getInstance().queryKeys(dependency);
    }

}
