/*
 * Holds the SDK's settings in one mutable object: it parses a settings JSON pushed through the
 * ReportCallback methods, persists it, reloads it, and answers per-code and global queries from
 * the result. onData reads each section of the JSON into fields and per-code ConfigBuilder
 * policies, rebuilds the report link rules, then stores everything through saveToRemote.
 * onComplete does the reverse and fills the same fields from storage. Both write to
 * CrossProcessPrefs when MultiProcessUtils.isMultiProcess() is true and to an SpStore otherwise,
 * so writer and reader must agree on that mode. Codes with no parsed policy get a fresh default
 * from createDefaultPolicy each time getPolicy is called.
 */
package com.bytedance.sdk.openadsdk.core.config;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.data.ResourceBundle;
import com.bytedance.sdk.openadsdk.core.data.TrackingEvent;
import com.bytedance.sdk.openadsdk.core.widget.webview.cache.ResourceCache;
import com.bytedance.sdk.openadsdk.downloadnew.helper.AdDownloadManager;
import com.bytedance.sdk.openadsdk.multipro.MultiProcessUtils;
import com.bytedance.sdk.openadsdk.multipro.cache.CrossProcessPrefs;
import com.bytedance.sdk.openadsdk.utils.LogUtils;
import com.bytedance.sdk.openadsdk.utils.NetworkUtils;
import com.bytedance.sdk.openadsdk.utils.SpStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ReportCallback that receives settings. The field initializers hold the values used
 * before any settings arrive. Most of them match the fallbacks that onData and onComplete pass to
 * optInt and get, so a missing key gives the same value as a fresh instance. webViewMode and
 * dialogMode are the exceptions: they start at 0 here but fall back to 1 when parsed or reloaded.
 */
public class AdConfigManager implements ReportCallback {

    private int fetchMode = 0;
    private int preloadMode = -1;
    /**
     * Parsed per-code policies keyed by ConfigBuilder.slotId. They are replaced as a whole only
     * when a non-empty policy array is parsed or reloaded.
     */
    private Map<String, ConfigBuilder> codePolicies = new HashMap<>();
    private Map<String, ParamsBuilder> pageConfigs = new HashMap<>();
    /**
     * Codes added through addExcludedCode. A code in this set gets priority 0 in its default
     * policy instead of 1.
     */
    private Set<String> excludedCodes = new HashSet<>();
    /**
     * Declared and initialized, but no method shown here reads or writes this set.
     */
    private Set<String> blockedKeys = java.util.Collections.synchronizedSet(new HashSet<>());
    /**
     * Report link rules. A CopyOnWriteArrayList lets getLinkRules hand out the live list while
     * onData or parseLinkRules clear and refill it, and readers keep iterating a consistent
     * snapshot.
     */
    private List<ReportTarget> linkRules = new CopyOnWriteArrayList<>();
    private int retryCount = 1;
    private int cacheSizeMb = 30;
    private int switchOn = 1;
    private int preloadFlag = 0;
    /**
     * Parsed settings object from onData, or from the reloaded rawSettings text. A null value
     * makes isDownloadCacheEnabled report true.
     */
    private JSONObject settingsJson = null;
    /**
     * Text form of settingsJson. It is what gets persisted, and onComplete re-parses it.
     */
    private String rawSettings = "";
    private JSONObject webOfflineJson;
    private int webCacheLimit;
    private int storageMode;
    private int autoPlayMode = 1;
    private int timeoutSec = 5;
    private int showTagFlag = 0;
    /**
     * Wall-clock time in milliseconds of the last onData call, persisted and reloaded.
     * getWhiteList and getBlackListIfFresh return null once 172800000 ms (48 hours) have passed
     * since this time.
     */
    private long updateTime = 0;
    /**
     * whiteList and blackList are synchronized sets that keep their identity. They are cleared and
     * refilled in place, never reassigned.
     */
    private Set<String> whiteList = java.util.Collections.synchronizedSet(new HashSet<String>());
    private Set<String> blackList = java.util.Collections.synchronizedSet(new HashSet<String>());
    private int webViewMode;
    private int dialogMode;
    private int startLevel = 0;
    private int enableFlag = 1;
    /**
     * Kept in milliseconds. onData multiplies the received seconds by 1000, so a received 10
     * becomes 10000, which is also the default.
     */
    private long timeoutMs = 10000;
    private int maxCount = 50;
    private int intervalSec = 30;
    private int retryTimes = 5;
    private int cacheExpirySec = 3600;
    private String appName;
    private String appId;
    private String brandName = decodeString("").intern();
    private String appIcon = decodeString("").intern();
    private String logUrl;
    private String permissionUrl;
    private String privacyUrl;
    private int maxLinks = 100;
    private int requestTimeoutMs = 3000;
    /**
     * Starts as a synchronized set, but onData and onComplete reassign it to the plain HashSet
     * that filterEmptyCodes returns.
     */
    private Set<String> domainSet = java.util.Collections.synchronizedSet(new HashSet<>());
    private String versionUrl;
    private String sdkUrl;

    private String sdkVersion = decodeString("").intern();
    private int clickMode = 0;

    /**
     * Fallback for getNetworkTimeout when a code has no quality value: 20 when the flag is true,
     * else 5.
     */
    private int resolveDefaultTimeout(boolean isV2) {
        if (isV2) {
            return 20;
        }
        return 5;
    }

    /**
     * Persists every field, plus the two raw JSON strings, in one of two stores picked by
     * MultiProcessUtils.isMultiProcess(). Each write goes to a fixed key, so a new save overwrites
     * the last one. The optional strings (permissionUrl, privacyUrl, the link and code JSON,
     * appName, appId) are written only when non-empty. When one of them is empty, the value saved
     * earlier stays in the store and onComplete will reload it.
     */
    private void saveToRemote(String codesJson, String linkJson) {
        if (MultiProcessUtils.isMultiProcess()) {
            CrossProcessPrefs.putString(decodeString("").intern(), decodeString("").intern(), brandName);
            CrossProcessPrefs.putString(decodeString("").intern(), decodeString("").intern(), appIcon);
            CrossProcessPrefs.putString(decodeString("").intern(), decodeString("").intern(), logUrl);
            CrossProcessPrefs.putLong(decodeString("").intern(), decodeString("").intern(), timeoutMs);
            CrossProcessPrefs.putInt(decodeString("").intern(), decodeString("").intern(), maxCount);
            CrossProcessPrefs.putInt(decodeString("").intern(), decodeString("").intern(), retryCount);
            CrossProcessPrefs.putInt(decodeString("").intern(), decodeString("").intern(), cacheSizeMb);
            CrossProcessPrefs.putInt(decodeString("").intern(), decodeString("").intern(), switchOn);
            CrossProcessPrefs.putInt(decodeString("").intern(), decodeString("").intern(), intervalSec);
            CrossProcessPrefs.putInt(decodeString("").intern(), decodeString("").intern(), retryTimes);
            CrossProcessPrefs.putInt(decodeString("").intern(), decodeString("").intern(), cacheExpirySec);
            CrossProcessPrefs.putInt(decodeString("").intern(), decodeString("").intern(), autoPlayMode);
            CrossProcessPrefs.putInt(decodeString("").intern(), decodeString("").intern(), timeoutSec);
            CrossProcessPrefs.putInt(decodeString("").intern(), decodeString("").intern(), webViewMode);
            CrossProcessPrefs.putInt(decodeString("").intern(), decodeString("").intern(), dialogMode);
            CrossProcessPrefs.putInt(decodeString("").intern(), decodeString("").intern(), startLevel);
            CrossProcessPrefs.putInt(decodeString("").intern(), decodeString("").intern(), enableFlag);
            CrossProcessPrefs.putString(decodeString("").intern(), decodeString("").intern(), sdkUrl);
            CrossProcessPrefs.putString(decodeString("").intern(), decodeString("").intern(), versionUrl);
            CrossProcessPrefs.putInt(decodeString("").intern(), decodeString("").intern(), showTagFlag);
            CrossProcessPrefs.putInt(decodeString("").intern(), decodeString("").intern(), maxLinks);
            CrossProcessPrefs.putInt(decodeString("").intern(), decodeString("").intern(), requestTimeoutMs);
            CrossProcessPrefs.putStringSet(decodeString("").intern(), decodeString("").intern(), domainSet);
            CrossProcessPrefs.putLong(decodeString("").intern(), decodeString("").intern(), updateTime);
            CrossProcessPrefs.putStringSet(decodeString("").intern(), decodeString("").intern(), whiteList);
            CrossProcessPrefs.putStringSet(decodeString("").intern(), decodeString("").intern(), blackList);
            CrossProcessPrefs.putInt(decodeString("").intern(), decodeString("").intern(), fetchMode);
            CrossProcessPrefs.putInt(decodeString("").intern(), decodeString("").intern(), preloadMode);
            CrossProcessPrefs.putInt(decodeString("").intern(), decodeString("").intern(), clickMode);
            CrossProcessPrefs.putString(decodeString("").intern(), decodeString("").intern(), sdkVersion);
            CrossProcessPrefs.putString(decodeString("").intern(), decodeString("").intern(), rawSettings);
            // The web offline object is stored as its toString() text, or null when absent.
            // onComplete turns empty or null text back into a null webOfflineJson.
            CrossProcessPrefs.putString(decodeString("").intern(), "web_offline", webOfflineJson != null ? webOfflineJson.toString() : null);
            CrossProcessPrefs.putInt(decodeString("").intern(), "web_cache_limit", webCacheLimit);
            CrossProcessPrefs.putInt(decodeString("").intern(), "storage_mode", storageMode);
            CrossProcessPrefs.putInt(decodeString("").intern(), decodeString("").intern(), preloadFlag);
            if (!TextUtils.isEmpty(permissionUrl)) {
                CrossProcessPrefs.putString(decodeString("").intern(), decodeString("").intern(), permissionUrl);
            }
            if (!TextUtils.isEmpty(privacyUrl)) {
                CrossProcessPrefs.putString(decodeString("").intern(), decodeString("").intern(), privacyUrl);
            }
            if (!TextUtils.isEmpty(linkJson)) {
                CrossProcessPrefs.putString(decodeString("").intern(), decodeString("").intern(), linkJson);
            }
            if (!TextUtils.isEmpty(codesJson)) {
                CrossProcessPrefs.putString(decodeString("").intern(), decodeString("").intern(), codesJson);
            }
            if (!TextUtils.isEmpty(appName)) {
                CrossProcessPrefs.putString(decodeString("").intern(), decodeString("").intern(), appName);
            }
            if (!TextUtils.isEmpty(appId)) {
                CrossProcessPrefs.putString(decodeString("").intern(), decodeString("").intern(), appId);
            }
        } else {
            // Single-process path. createSpStore builds a new SpStore on each call, so this whole
            // save goes through the one instance obtained here.
            SpStore sp = createSpStore();
            sp.put(decodeString("").intern(), brandName);
            sp.put(decodeString("").intern(), appIcon);
            sp.put(decodeString("").intern(), logUrl);
            sp.put(decodeString("").intern(), timeoutMs);
            sp.put(decodeString("").intern(), maxCount);
            sp.put(decodeString("").intern(), retryCount);
            sp.put(decodeString("").intern(), cacheSizeMb);
            sp.put(decodeString("").intern(), switchOn);
            sp.put(decodeString("").intern(), intervalSec);
            sp.put(decodeString("").intern(), cacheExpirySec);
            sp.put(decodeString("").intern(), autoPlayMode);
            sp.put(decodeString("").intern(), timeoutSec);
            sp.put(decodeString("").intern(), sdkUrl);
            sp.put(decodeString("").intern(), versionUrl);
            sp.put(decodeString("").intern(), webViewMode);
            sp.put(decodeString("").intern(), dialogMode);
            sp.put(decodeString("").intern(), startLevel);
            sp.put(decodeString("").intern(), enableFlag);
            sp.put(decodeString("").intern(), showTagFlag);
            sp.put(decodeString("").intern(), maxLinks);
            sp.put(decodeString("").intern(), requestTimeoutMs);
            sp.put(decodeString("").intern(), domainSet);
            sp.put(decodeString("").intern(), updateTime);
            sp.put(decodeString("").intern(), whiteList);
            sp.put(decodeString("").intern(), blackList);
            sp.put(decodeString("").intern(), fetchMode);
            sp.put(decodeString("").intern(), preloadMode);
            sp.put(decodeString("").intern(), sdkVersion);
            sp.put(decodeString("").intern(), clickMode);
            sp.put(decodeString("").intern(), rawSettings);
            sp.put("web_offline", webOfflineJson != null ? webOfflineJson.toString() : null);
            sp.put("web_cache_limit", webCacheLimit);
            sp.put("storage_mode", storageMode);
            sp.put(decodeString("").intern(), preloadFlag);
            if (!TextUtils.isEmpty(permissionUrl)) {
                sp.put(decodeString("").intern(), permissionUrl);
            }
            if (!TextUtils.isEmpty(privacyUrl)) {
                sp.put(decodeString("").intern(), privacyUrl);
            }
            sp.put(decodeString("").intern(), retryTimes);
            if (!TextUtils.isEmpty(linkJson)) {
                sp.put(decodeString("").intern(), linkJson);
            }
            if (!TextUtils.isEmpty(codesJson)) {
                sp.put(decodeString("").intern(), codesJson);
            }
            if (!TextUtils.isEmpty(appName)) {
                sp.put(decodeString("").intern(), appName);
            }
            if (!TextUtils.isEmpty(appId)) {
                sp.put(decodeString("").intern(), appId);
            }
        }
    }

    /**
     * Builds a fresh policy for a code that has no parsed entry. For example, a code passed to
     * addExcludedCode gets priority 0, so isCodeEnabledById is false for it; any other code gets
     * 1. Fields not set here (displayType, flags, timeoutMs, retryInterval, level, skipCount,
     * switchFlag) keep whatever ConfigBuilder.create() gives. The result is never stored in
     * codePolicies, so each call returns a new object.
     */
    private ConfigBuilder createDefaultPolicy(String str) {
        int i = !excludedCodes.contains(str) ? 1 : 0;
        return ConfigBuilder.create()
                .setSlotId(str)
                .setAdType(1)
                .setPriority(i)
                .setMaxRetry(2)
                .setEnableCache(1)
                .setLoadStrategy(1)
                .setPageSize(100)
                .setOffset(0)
                .setAnimType(1)
                .setTimeoutSec(3)
                .setMinLength(-1)
                .setMinSize(-1)
                .setTier(2)
                .setMaxSize(-1)
                .setOrientation(1)
                .setLimit(-1)
                .setQuality(-1)
                .setMaxItems(20)
                .setThreshold(5)
                .setExcludedPackages((JSONArray) null);
    }

    /**
     * Applies a received settings object in a fixed order: scalar fields and sub-objects, the
     * domain, white and black lists, link rules, code policies, then
     * AdDownloadManager.refreshCacheSetting(), and only then saveToRemote. When an optional
     * sub-object is absent, the fields it would set keep their current values rather than
     * resetting. The whitelist and blacklist are cleared regardless.
     */
    @Override
    public void onData(JSONObject json) {
        JSONObject mode = json.optJSONObject(decodeString("").intern());
        // With no mode object, fetchMode, preloadMode and clickMode keep their values from earlier
        // calls or from onComplete.
        if (mode != null) {
            fetchMode = mode.optInt(decodeString("").intern(), 0);
            preloadMode = mode.optInt(decodeString("").intern(), -1);
            clickMode = mode.optInt(decodeString("").intern(), 0);
        }
        sdkVersion = json.optString(decodeString("").intern(), decodeString("").intern());
        brandName = json.optString(
                decodeString("").intern(), decodeString("").intern());
        appIcon = json.optString(
                decodeString("").intern(), decodeString("").intern());
        logUrl = json.optString(decodeString("").intern());
        intervalSec = json.optInt(decodeString("").intern(), 30);
        JSONObject retry = json.optJSONObject(decodeString("").intern());
        // timeoutMs and maxCount change only when the retry object exists. Inside it, optLong and
        // optInt default to 0, so a missing key gives 0 rather than the field defaults.
        if (retry != null) {
            timeoutMs = retry.optLong(decodeString("").intern())
                    * 1000;
            maxCount = retry.optInt(decodeString("").intern());
        }
        retryTimes = json.optInt(decodeString("").intern(), 5);
        cacheExpirySec = json.optInt(decodeString("").intern(), 3600);
        JSONObject nalConfig = json.optJSONObject(decodeString("").intern());
        // When the object holding the two page URLs is absent, this removes two stored entries
        // from whichever store is active instead of changing the fields. The fields keep their
        // current values until the next onComplete.
        if (nalConfig != null) {
            permissionUrl = nalConfig.optString(
                    decodeString("").intern());
            privacyUrl = nalConfig.optString(
                    decodeString("").intern());
        } else if (MultiProcessUtils.isMultiProcess()) {
            CrossProcessPrefs.remove(decodeString("").intern(),
                    decodeString("").intern());
            CrossProcessPrefs.remove(decodeString("").intern(),
                    decodeString("").intern());
        } else {
            SpStore sp = createSpStore();
            sp.remove(
                    decodeString("").intern());
            sp.remove(
                    decodeString("").intern());
        }
        JSONObject autoPlay = json.optJSONObject(decodeString("").intern());
        if (autoPlay != null) {
            autoPlayMode = autoPlay.optInt(decodeString("").intern(), 1);
            timeoutSec = autoPlay.optInt(decodeString("").intern(), 5);
        }
        sdkUrl = json.optString(
                decodeString("").intern());
        versionUrl = json.optString(
                decodeString("").intern());
        // parseNetworkMode also writes webViewMode itself. This assignment then sets the field to
        // the checked value, so it always ends in the range 0 to 3.
        webViewMode = parseNetworkMode(json);
        LogUtils.info(decodeString("").intern(), decodeString("").intern()
                + webViewMode);
        // Same pattern as for webViewMode: a received 7 is briefly stored by parseDialogMode, and
        // this assignment then overwrites it with the returned 1.
        dialogMode = parseDialogMode(json);
        String tag = decodeString("").intern();
        StringBuilder sb = new StringBuilder();
        sb.append(decodeString("").intern());
        sb.append(dialogMode);
        LogUtils.info(tag, sb.toString());
        startLevel = json.optInt(decodeString("").intern(), 0);
        enableFlag = json.optInt(decodeString("").intern(), 1);
        showTagFlag = json.optInt(decodeString("").intern(), 0);
        maxLinks = json.optInt(decodeString("").intern(), 100);
        JSONObject domainObj = json.optJSONObject(decodeString("").intern());
        // The domain set and requestTimeoutMs change only when the domain object is present. The
        // set is cleared first, so an empty or missing array leaves it empty.
        if (domainObj != null) {
            requestTimeoutMs = domainObj.optInt(decodeString("").intern(), 3000);
            try {
                domainSet.clear();
                JSONArray array = domainObj.optJSONArray(decodeString("").intern());
                if (array != null && array.length() != 0) {
                    for (int i = 0; i < array.length(); i++) {
                        domainSet.add(array.getString(i));
                    }
                }
                // Rebuilds the set without null or empty strings, replacing the field with a new
                // HashSet.
                domainSet = filterEmptyCodes(domainSet);
            } catch (Throwable th) {
                LogUtils.error(
                        decodeString("").intern()
                                + th);
            }
        }
        // Marks the lists below as fresh for the 48-hour window checked by getWhiteList and
        // getBlackListIfFresh.
        updateTime = System.currentTimeMillis();
        // The lists are cleared even when their arrays are missing, so a settings object without
        // them empties both. Empty strings in the arrays are skipped.
        whiteList.clear();
        JSONArray wlArray = json.optJSONArray(decodeString("").intern());
        if (wlArray != null) {
            int len = wlArray.length();
            for (int i = 0; i < len; i++) {
                String item = wlArray.optString(i);
                if (!TextUtils.isEmpty(item)) {
                    whiteList.add(item);
                }
            }
        }
        blackList.clear();
        JSONArray blArray = json.optJSONArray(decodeString("").intern());
        if (blArray != null) {
            int len = blArray.length();
            for (int i = 0; i < len; i++) {
                String item = blArray.optString(i);
                if (!TextUtils.isEmpty(item)) {
                    blackList.add(item);
                }
            }
        }
        JSONObject networkObj = json.optJSONObject(decodeString("").intern());
        if (networkObj != null) {
            retryCount = networkObj.optInt(decodeString("").intern(), 1);
            cacheSizeMb = networkObj.optInt(
                    decodeString("").intern(), 30);
            switchOn = networkObj.optInt(
                    decodeString("").intern(), 1);
            preloadFlag = networkObj.optInt(
                    decodeString("").intern(), 0);
        }
        // These three fields are read unconditionally. A missing web offline object sets the field
        // to null, and missing numbers become 0.
        webOfflineJson = json.optJSONObject("web_offline");
        webCacheLimit = json.optInt("web_cache_limit", 0);
        storageMode = json.optInt("storage_mode", 0);
        // A missing settings object clears rawSettings to an empty string. That empty text is then
        // saved, so a later onComplete keeps whatever settingsJson it already held.
        settingsJson = json.optJSONObject(
                decodeString("").intern());
        if (settingsJson != null) {
            rawSettings = settingsJson.toString();
        } else {
            rawSettings = "";
        }
        String codesJson = null;
        String serialized = null;
        try {
            // The link array is serialized before it is parsed, so the original text is persisted
            // even if building the rules fails partway.
            JSONArray linkArray = json.optJSONArray(decodeString("").intern());
            serialized = linkArray != null ? linkArray.toString() : null;
            try {
                if (linkArray != null) {
                    // The rules are cleared only when the array exists. Entries that are not JSON
                    // objects are skipped, and the remaining fields default to empty strings and
                    // 0.
                    linkRules.clear();
                    int len = linkArray.length();
                    for (int i = 0; i < len; i++) {
                        ReportTarget rule = new ReportTarget();
                        JSONObject obj = linkArray.optJSONObject(i);
                        if (obj != null) {
                            rule.action = obj.optString(
                                    decodeString("").intern());
                            rule.name = obj.optString(
                                    decodeString("").intern());
                            rule.packageName = obj.optString(
                                    decodeString("").intern());
                            rule.intervalMs = obj.optInt(
                                    decodeString("").intern());
                            linkRules.add(rule);
                        }
                    }
                }
                // Reached whether or not a link array was present, so the report thread is started
                // on every successful pass through this block.
                ReportThread.getInstance().start();
            } catch (Throwable ruleError) {
                Throwable th = ruleError;
                th.printStackTrace();
            }
        } catch (Throwable readError) {
            Throwable th = readError;
            th.printStackTrace();
        }
        // The serialized code array is saved whenever it exists. Existing policies are replaced
        // only when it has at least one entry, so an empty array keeps the old ones. Entries that
        // are not objects give null from parsePolicy and are skipped. When two entries share a
        // slot ID, the later one wins.
        JSONArray codesArray = json.optJSONArray(
                decodeString("").intern());
        if (codesArray != null) {
            codesJson = codesArray.toString();
            int len = codesArray.length();
            if (len > 0) {
                codePolicies.clear();
                for (int i = 0; i < len; i++) {
                    ConfigBuilder builder = parsePolicy(codesArray.optJSONObject(i));
                    if (builder != null) {
                        codePolicies.put(builder.slotId, builder);
                    }
                }
            }
        }
        // Called after all fields are updated so that the download side reads the new values.
        // Persisting comes last, using the serialized code and link text collected above.
        AdDownloadManager.refreshCacheSetting();
        saveToRemote(codesJson, serialized);
    }

    /**
     * Reloads every field from the store chosen by MultiProcessUtils.isMultiProcess(), using the
     * same fallbacks as the field initializers. The two exceptions are webViewMode and dialogMode,
     * which fall back to 1 here. The multi-process branch returns early. Both branches finish by
     * calling AdDownloadManager.refreshCacheSetting().
     */
    @Override
    public void onComplete() {
        if (MultiProcessUtils.isMultiProcess()) {
            String webOffline = CrossProcessPrefs.getString(decodeString("").intern(), "web_offline", null);
            try {
                // Empty stored text yields null. If the text does not parse, the exception is
                // printed and the previous webOfflineJson stays.
                webOfflineJson = TextUtils.isEmpty(webOffline) ? null : new JSONObject(webOffline);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webCacheLimit = CrossProcessPrefs.getInt(decodeString("").intern(), "web_cache_limit", 0);
            storageMode = CrossProcessPrefs.getInt(decodeString("").intern(), "storage_mode", 0);
            brandName = CrossProcessPrefs.getString(
                    decodeString("").intern(), decodeString("").intern(),
                    decodeString("").intern());
            appIcon = CrossProcessPrefs.getString(
                    decodeString("").intern(), decodeString("").intern(),
                    decodeString("").intern());
            logUrl = CrossProcessPrefs.getString(
                    decodeString("").intern(), decodeString("").intern(), "");
            timeoutMs = CrossProcessPrefs.getLong(
                    decodeString("").intern(), decodeString("").intern(), 10000L);
            maxCount = CrossProcessPrefs.getInt(
                    decodeString("").intern(), decodeString("").intern(), 50);
            retryCount = CrossProcessPrefs.getInt(
                    decodeString("").intern(), decodeString("").intern(), 1);
            cacheSizeMb = CrossProcessPrefs.getInt(
                    decodeString("").intern(), decodeString("").intern(), 30);
            switchOn = CrossProcessPrefs.getInt(
                    decodeString("").intern(), decodeString("").intern(), 1);
            intervalSec = CrossProcessPrefs.getInt(
                    decodeString("").intern(), decodeString("").intern(), 30);
            retryTimes = CrossProcessPrefs.getInt(
                    decodeString("").intern(), decodeString("").intern(), 5);
            cacheExpirySec = CrossProcessPrefs.getInt(
                    decodeString("").intern(), decodeString("").intern(), 3600);
            appName = CrossProcessPrefs.getString(
                    decodeString("").intern(), decodeString("").intern(), (String) null);
            permissionUrl = CrossProcessPrefs.getString(
                    decodeString("").intern(), decodeString("").intern(), (String) null);
            privacyUrl = CrossProcessPrefs.getString(
                    decodeString("").intern(), decodeString("").intern(), (String) null);
            autoPlayMode = CrossProcessPrefs.getInt(
                    decodeString("").intern(), decodeString("").intern(), 1);
            timeoutSec = CrossProcessPrefs.getInt(
                    decodeString("").intern(), decodeString("").intern(), 5);
            sdkUrl = CrossProcessPrefs.getString(
                    decodeString("").intern(), decodeString("").intern(), (String) null);
            versionUrl = CrossProcessPrefs.getString(
                    decodeString("").intern(), decodeString("").intern(), (String) null);
            webViewMode = CrossProcessPrefs.getInt(
                    decodeString("").intern(), decodeString("").intern(), 1);
            dialogMode = CrossProcessPrefs.getInt(
                    decodeString("").intern(), decodeString("").intern(), 1);
            startLevel = CrossProcessPrefs.getInt(
                    decodeString("").intern(), decodeString("").intern(), 0);
            enableFlag = CrossProcessPrefs.getInt(
                    decodeString("").intern(), decodeString("").intern(), 1);
            appId = CrossProcessPrefs.getString(
                    decodeString("").intern(), decodeString("").intern(), (String) null);
            showTagFlag = CrossProcessPrefs.getInt(
                    decodeString("").intern(), decodeString("").intern(), 0);
            maxLinks = CrossProcessPrefs.getInt(
                    decodeString("").intern(), decodeString("").intern(), 100);
            requestTimeoutMs = CrossProcessPrefs.getInt(
                    decodeString("").intern(), decodeString("").intern(), 3000);
            // Clears the current set object before the field is replaced by the stored set.
            // filterEmptyCodes then turns a missing (null) stored set into an empty HashSet.
            if (domainSet != null) {
                domainSet.clear();
            }
            domainSet = CrossProcessPrefs.getStringSet(
                    decodeString("").intern(), decodeString("").intern(),
                    (Set) null);
            domainSet = filterEmptyCodes(domainSet);
            updateTime = CrossProcessPrefs.getLong(
                    decodeString("").intern(), decodeString("").intern(), 0L);
            // The whitelist and blacklist are cleared and refilled from the stored sets. A missing
            // or empty stored set leaves them empty.
            whiteList.clear();
            fetchMode = CrossProcessPrefs.getInt(
                    decodeString("").intern(), decodeString("").intern(), 0);
            preloadMode = CrossProcessPrefs.getInt(
                    decodeString("").intern(), decodeString("").intern(), -1);
            clickMode = CrossProcessPrefs.getInt(
                    decodeString("").intern(), decodeString("").intern(), 0);
            sdkVersion = CrossProcessPrefs.getString(
                    decodeString("").intern(), decodeString("").intern(),
                    decodeString("").intern());
            Set<String> wlSet = CrossProcessPrefs.getStringSet(
                    decodeString("").intern(), decodeString("").intern(), (Set) null);
            if (wlSet != null && !wlSet.isEmpty()) {
                for (String item : wlSet) {
                    whiteList.add(item);
                }
            }
            blackList.clear();
            Set<String> blSet = CrossProcessPrefs.getStringSet(
                    decodeString("").intern(), decodeString("").intern(), (Set) null);
            if (blSet != null && !blSet.isEmpty()) {
                for (String item : blSet) {
                    blackList.add(item);
                }
            }
            String linkJson = CrossProcessPrefs.getString(
                    decodeString("").intern(), decodeString("").intern(), (String) null);
            // parseLinkRules returns immediately on null, so without stored link text the rules
            // already in memory are kept.
            parseLinkRules(linkJson);
            String codesJson = CrossProcessPrefs.getString(
                    decodeString("").intern(), decodeString("").intern(), (String) null);
            // Policies are replaced only when the stored text parses to a non-empty array. A parse
            // failure is swallowed and the current policies stay.
            if (!TextUtils.isEmpty(codesJson)) {
                try {
                    JSONArray codesArr = new JSONArray(codesJson);
                    int len = codesArr.length();
                    if (len > 0) {
                        codePolicies.clear();
                        for (int i = 0; i < len; i++) {
                            ConfigBuilder builder = parsePolicy(codesArr.optJSONObject(i));
                            if (builder != null) {
                                codePolicies.put(builder.slotId, builder);
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }
            rawSettings = CrossProcessPrefs.getString(
                    decodeString("").intern(), decodeString("").intern(), "");
            // settingsJson is rebuilt only from non-empty text. Otherwise, or when parsing fails,
            // it keeps its current value.
            if (!TextUtils.isEmpty(rawSettings)) {
                try {
                    settingsJson = new JSONObject(rawSettings);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            preloadFlag = CrossProcessPrefs.getInt(
                    decodeString("").intern(), decodeString("").intern(), 0);
            AdDownloadManager.refreshCacheSetting();
            return;
        }
        // Single-process branch. It reads the same fields in the same way as the multi-process
        // branch above, but through one SpStore.
        SpStore sp = createSpStore();
        String webOffline = sp.get("web_offline", (String) null);
        try {
            webOfflineJson = TextUtils.isEmpty(webOffline) ? null : new JSONObject(webOffline);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webCacheLimit = sp.get("web_cache_limit", 0);
        storageMode = sp.get("storage_mode", 0);
        brandName = sp.get(
                decodeString("").intern(), decodeString("").intern());
        appIcon = sp.get(
                decodeString("").intern(), decodeString("").intern());
        logUrl = sp.get(decodeString("").intern(), "");
        timeoutMs = sp.get(decodeString("").intern(), 10000L);
        maxCount = sp.get(decodeString("").intern(), 50);
        retryCount = sp.get(
                decodeString("").intern(), 1);
        cacheSizeMb = sp.get(
                decodeString("").intern(), 30);
        switchOn = sp.get(
                decodeString("").intern(), 1);
        intervalSec = sp.get(decodeString("").intern(), 30);
        cacheExpirySec = sp.get(decodeString("").intern(), 3600);
        // No fallback is passed here, so a missing entry gives whatever SpStore's one-argument get
        // returns.
        permissionUrl = sp.get(
                decodeString("").intern());
        privacyUrl = sp.get(
                decodeString("").intern());
        retryTimes = sp.get(decodeString("").intern(), 5);
        appName = sp.get(decodeString("").intern(), (String) null);
        autoPlayMode = sp.get(
                decodeString("").intern(), 1);
        timeoutSec = sp.get(
                decodeString("").intern(), 5);
        sdkUrl = sp.get(decodeString("").intern(), (String) null);
        versionUrl = sp.get(
                decodeString("").intern(), (String) null);
        webViewMode = sp.get(
                decodeString("").intern(), 1);
        dialogMode = sp.get(
                decodeString("").intern(), 1);
        startLevel = sp.get(decodeString("").intern(), 0);
        enableFlag = sp.get(decodeString("").intern(), 1);
        appId = sp.get(decodeString("").intern(), (String) null);
        showTagFlag = sp.get(
                decodeString("").intern(), 0);
        maxLinks = sp.get(decodeString("").intern(), 100);
        requestTimeoutMs = sp.get(
                decodeString("").intern(), 3000);
        // Same as in the multi-process branch: the old set is cleared, then replaced by the
        // filtered stored set, which is never null.
        if (domainSet != null) {
            domainSet.clear();
        }
        domainSet = sp.get(decodeString("").intern(), (Set) null);
        domainSet = filterEmptyCodes(domainSet);
        updateTime = sp.get(
                decodeString("").intern(), 0L);
        whiteList.clear();
        fetchMode = sp.get(
                decodeString("").intern(), 0);
        preloadMode = sp.get(
                decodeString("").intern(), -1);
        sdkVersion = sp.get(
                decodeString("").intern(), decodeString("").intern());
        clickMode = sp.get(
                decodeString("").intern(), 0);
        Set<String> wlSet2 = sp.get(
                decodeString("").intern(), (Set) null);
        if (wlSet2 != null && !wlSet2.isEmpty()) {
            for (String item : wlSet2) {
                whiteList.add(item);
            }
        }
        blackList.clear();
        Set<String> blSet2 = sp.get(
                decodeString("").intern(), (Set) null);
        if (blSet2 != null && !blSet2.isEmpty()) {
            for (String item : blSet2) {
                blackList.add(item);
            }
        }
        String linkJson = sp.get(decodeString("").intern(), (String) null);
        parseLinkRules(linkJson);
        String codesJson = sp.get(decodeString("").intern(), (String) null);
        // Same replace-only-when-non-empty rule as above. A malformed stored array is ignored
        // silently.
        if (!TextUtils.isEmpty(codesJson)) {
            try {
                JSONArray arr = new JSONArray(codesJson);
                int count = arr.length();
                if (count > 0) {
                    codePolicies.clear();
                    for (int i = 0; i < count; i++) {
                        ConfigBuilder policy = parsePolicy(arr.optJSONObject(i));
                        if (policy != null) {
                            codePolicies.put(policy.slotId, policy);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        rawSettings = sp.get(decodeString("").intern(), "");
        if (!TextUtils.isEmpty(rawSettings)) {
            try {
                settingsJson = new JSONObject(rawSettings);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        preloadFlag = sp.get(
                decodeString("").intern(), 0);
        AdDownloadManager.refreshCacheSetting();
    }

    /**
     * Only affects default policies built after this call. It does not change parsed policies or
     * defaults already handed out.
     */
    public void addExcludedCode(String str) {
        excludedCodes.add(str);
    }

    /**
     * Maps one JSON object onto a ConfigBuilder, using a fallback for every missing key. A null
     * input returns null, which lets callers skip array slots that are not objects. The fallbacks
     * for fields shared with createDefaultPolicy match its fixed values, except priority, which
     * defaults to 1 here regardless of excludedCodes. Fields that createDefaultPolicy leaves unset
     * get explicit fallbacks here, such as 1500 for timeoutMs. The excludedPackages array is null
     * when the key is missing.
     */
    private static ConfigBuilder parsePolicy(JSONObject json) {
        if (json == null) {
            return null;
        }
        return ConfigBuilder.create()
                .setSlotId(json.optString(decodeString("").intern()))
                .setAdType(json.optInt(decodeString("").intern(), 1))
                .setPriority(json.optInt(decodeString("").intern(), 1))
                .setMaxRetry(json.optInt(decodeString("").intern(), 2))
                .setEnableCache(json.optInt(decodeString("").intern(), 1))
                .setLoadStrategy(json.optInt(decodeString("").intern(), 1))
                .setPageSize(json.optInt(decodeString("").intern(), 100))
                .setOffset(json.optInt(decodeString("").intern(), 0))
                .setDisplayType(json.optInt(decodeString("").intern(), 2))
                .setAnimType(json.optInt(decodeString("").intern(), 1))
                .setTimeoutSec(json.optInt(decodeString("").intern(), 3))
                .setMinLength(json.optInt(decodeString("").intern(), -1))
                .setMinSize(json.optInt(decodeString("").intern(), -1))
                .setTier(json.optInt(decodeString("").intern(), 2))
                .setMaxSize(json.optInt(decodeString("").intern(), -1))
                .setOrientation(json.optInt(decodeString("").intern(), 1))
                .setFlags(json.optInt(decodeString("").intern(), 0))
                .setTimeoutMs(json.optInt(decodeString("").intern(), 1500))
                .setRetryInterval(json.optInt(decodeString("").intern(), 2))
                .setLimit(json.optInt(decodeString("").intern(), -1))
                .setQuality(json.optInt(decodeString("").intern(), -1))
                .setMaxItems(json.optInt(decodeString("").intern(), 20))
                .setLevel(json.optInt(decodeString("").intern(), 0))
                .setSkipCount(json.optInt(decodeString("").intern(), 0))
                .setThreshold(json.optInt(decodeString("").intern(), 5))
                .setExcludedPackages(json.optJSONArray(decodeString("").intern()));
    }

    /**
     * True only when the policy's offset is 1. Default policies use offset 0, so codes without a
     * parsed policy give false.
     */
    public boolean isCodeEnabled(String str) {
        return (getPolicy(String.valueOf(str))).offset == 1;
    }

    public boolean isOverlayEnabled() {
        return getWebViewMode() != 0;
    }

    /**
     * Builds one JSON object per cached resource key, holding the resource's label and ad ID. Keys
     * whose resource lookup gives null are skipped, so the result can be an empty array. It
     * returns null when there are no keys or when any exception occurs.
     */
    public JSONArray getWebViewPermissions(String str) {
        try {
            Set<String> keys = ResourceCache.getCachedKeys(str);
            if (keys != null && keys.size() != 0) {
                JSONArray array = new JSONArray();
                for (String key : keys) {
                    TrackingEvent event = ResourceCache.getResource(key);
                    if (event != null) {
                        JSONObject object = new JSONObject();
                        object.put(decodeString("").intern(), event.getLabel());
                        object.put(decodeString("").intern(), event.getAdId());
                        array.put(object);
                    }
                }
                return array;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The default policy gives threshold 5 for codes with no parsed entry.
     */
    public int getShowTagByCode(int i) {
        return (getPolicy(String.valueOf(i))).threshold;
    }

    public long getTimeoutMs() {
        return timeoutMs;
    }

    /**
     * The lookup goes through the manager that AppContext2.getAdConfigManager() returns, not
     * necessarily this instance. Several getters below do the same.
     */
    public int getBannerMode(String str) {
        if (str == null) {
            return 0;
        }
        return (AppContext2.getAdConfigManager().getPolicy(String.valueOf(str))).level;
    }

    public int getFetchTimeout(String str) {
        return (getPolicy(String.valueOf(str))).limit;
    }

    /**
     * Copies the set into a new array, or returns null when the set is null or empty.
     */
    public String[] getDomainSet() {
        try {
            if (domainSet != null && domainSet.size() != 0) {
                return domainSet.toArray(new String[0]);
            }
            return null;
        } catch (Throwable th) {
            return null;
        }
    }

    public int getCodeOrientation(String str) {
        if (str == null) {
            return -1;
        }
        // -1 when the code is null, and also the default policy's maxSize.
        return (AppContext2.getAdConfigManager().getPolicy(String.valueOf(str))).maxSize;
    }

    /**
     * Code 0 is always false. Otherwise the policy's tier must be 1; the default tier is 2, so
     * codes without a parsed policy give false.
     */
    public boolean isAutoPlayEnabled(int i) {
        if (i == 0) {
            return false;
        }
        if ((AppContext2.getAdConfigManager().getPolicy(String.valueOf(i))).tier == 1) {
            return true;
        }
        return false;
    }

    /**
     * True for a null code and when orientation is 1. The default policy's orientation is 1, so
     * codes without a parsed entry also give true.
     */
    public boolean isCodePreloadOff(String str) {
        if (str == null) {
            return true;
        }
        if ((AppContext2.getAdConfigManager().getPolicy(String.valueOf(str))).orientation != 1) {
            return false;
        }
        return true;
    }

    /**
     * Accepts only 0 or 1 and maps anything else to 1. It writes the raw value into dialogMode as
     * a side effect before returning.
     */
    private int parseDialogMode(JSONObject json) {
        dialogMode = json.optInt(decodeString("").intern(), 1);
        if (dialogMode == 0 || dialogMode == 1) {
            return dialogMode;
        }
        return 1;
    }

    public int getCodeJValue(int i) {
        return (getPolicy(String.valueOf(i))).animType;
    }

    /**
     * Returns a copy of the blacklist, or null once more than 48 hours have passed since
     * updateTime. Iterating a synchronized set without holding its lock is not guarded against
     * concurrent changes.
     */
    public List<String> getBlackListIfFresh() {
        if (updateTime + 172800000 < System.currentTimeMillis()) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (String item : blackList) {
            list.add(item);
        }
        return list;
    }

    /**
     * 20 for a null code, the same as the default maxItems.
     */
    public int getCodeUValue(String str) {
        if (str == null) {
            return 20;
        }
        return (AppContext2.getAdConfigManager().getPolicy(String.valueOf(str))).maxItems;
    }

    /**
     * Rebuilds the link rules from persisted JSON text and starts the report thread. The rules are
     * cleared only after the text parses as an array. Any Throwable while reading an entry is
     * printed, the thread is not started, and the rules added before that point remain.
     */
    private void parseLinkRules(String str) {
        if (str == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(str);
            linkRules.clear();
            int len = array.length();
            for (int i = 0; i < len; i++) {
                ReportTarget rule = new ReportTarget();
                JSONObject obj = array.optJSONObject(i);
                rule.action = obj.optString(decodeString("").intern());
                rule.name = obj.optString(decodeString("").intern());
                rule.packageName = obj.optString(decodeString("").intern());
                rule.intervalMs = obj.optInt(decodeString("").intern());
                linkRules.add(rule);
            }
            ReportThread.getInstance().start();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public int getMaxCount() {
        return maxCount;
    }

    public boolean isSplashStyleEnabled() {
        return getDialogMode() == 1;
    }

    public int getClickMode() {
        return clickMode;
    }

    public int getCodeLValue(String str) {
        return (AppContext2.getAdConfigManager().getPolicy(String.valueOf(str))).minLength;
    }

    /**
     * Returns the parsed policy for the exact key, or a new default. Changes made to a returned
     * default are not kept, because the default is never stored.
     */
    public ConfigBuilder getPolicy(String str) {
        ConfigBuilder policy = codePolicies.get(str);
        if (policy == null) {
            return createDefaultPolicy(str);
        }
        return policy;
    }

    /**
     * Null codes count as on. Otherwise the policy's flags must equal 1. The default policy does
     * not set flags, so ConfigBuilder's own initial value decides.
     */
    public boolean isCodeFlagOn(String str) {
        if (str == null) {
            return true;
        }
        if ((AppContext2.getAdConfigManager().getPolicy(String.valueOf(str))).flags != 1) {
            return false;
        }
        return true;
    }

    /**
     * True when skipCount is 0, which is parsePolicy's fallback.
     */
    public boolean isCodeHidden(String str) {
        return (getPolicy(String.valueOf(str))).skipCount == 0;
    }

    public boolean isSwitchOn() {
        return switchOn == 1;
    }

    /**
     * Creates a new store handle on each call, bound to the application context from AppContext2.
     */
    private SpStore createSpStore() {
        return SpStore.of(decodeString("").intern(), AppContext2.getContext());
    }

    public boolean isShowTagOn() {
        return showTagFlag == 1;
    }

    /**
     * Same freshness rule and copying as getBlackListIfFresh, applied to the whitelist.
     */
    public List<String> getWhiteList() {
        if (updateTime + 172800000 < System.currentTimeMillis()) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (String item : whiteList) {
            list.add(item);
        }
        return list;
    }

    public boolean isStartupOn() {
        return autoPlayMode == 1;
    }

    public int getCodeBValue(int i) {
        return (getPolicy(String.valueOf(i))).adType;
    }

    /**
     * Accepts 0 to 3 and maps anything else to 1. Like parseDialogMode, it writes the raw value
     * into the field first.
     */
    private int parseNetworkMode(JSONObject json) {
        webViewMode = json.optInt(decodeString("").intern(), 1);
        if (webViewMode == 0 || webViewMode == 1 || webViewMode == 2 || webViewMode == 3) {
            return webViewMode;
        }
        return 1;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Returns a new HashSet without null or empty entries, for example {"a", "", null} becomes
     * {"a"}. A null input, or any Throwable during iteration, gives an empty set, so callers never
     * receive null.
     */
    public static Set<String> filterEmptyCodes(Set<String> set) {
        String t;
        try {
            if (set == null) {
                return new HashSet<>();
            }
            Set<String> set2 = new HashSet<>();
            Iterator<String> it = set.iterator();
            while (it.hasNext()) {
                t = it.next();
                if (!TextUtils.isEmpty(t)) {
                    set2.add(t);
                }
            }
            return set2;
        } catch (Throwable th) {
            return new HashSet<>();
        }
    }

    public int getCodeMValue(String str) {
        if (str == null) {
            return -1;
        }
        return (AppContext2.getAdConfigManager().getPolicy(String.valueOf(str))).minSize;
    }

    public boolean isEnableFlag() {
        return enableFlag == 1;
    }

    public int getMaxLinks() {
        return maxLinks;
    }

    /**
     * The policy's enableCache selects the rule: 1 allows only Wi-Fi, 2 allows any network whose
     * type is non-zero, and 3 or any other value denies. The default policy uses 1.
     */
    public boolean isNetworkAllowed(String str) {
        switch (AppContext2.getAdConfigManager().getPolicy(String.valueOf(str)).enableCache) {
            case 1:
                return NetworkUtils.isWifi(AppContext2.getContext());
            case 2:
                if (NetworkUtils.getNetworkType(AppContext2.getContext()) != 0) {
                    return true;
                }
                return false;
            case 3:
                return false;
            default:
                return false;
        }
    }

    /**
     * 1500 for a null code, matching parsePolicy's fallback for timeoutMs.
     */
    public int getCodeRValue(String str) {
        if (str == null) {
            return 1500;
        }
        return (AppContext2.getAdConfigManager().getPolicy(String.valueOf(str))).timeoutMs;
    }

    public int getCodeIValue(String str) {
        return (getPolicy(String.valueOf(str))).displayType;
    }

    /**
     * Null codes count as enabled. Neither policy builder here sets switchFlag, so its value comes
     * from ConfigBuilder.
     */
    public boolean isCodeQEnabled(String str) {
        if (str == null) {
            return true;
        }
        if ((AppContext2.getAdConfigManager().getPolicy(String.valueOf(str))).switchFlag != 0) {
            return false;
        }
        return true;
    }

    /**
     * True only when the policy carries an excludedPackages array. Default policies set it to
     * null, so they give false. Any exception also gives false.
     */
    public boolean hasCodeZ(String str) {
        try {
            ConfigBuilder policy = AppContext2.getAdConfigManager().getPolicy(String.valueOf(str));
            if (policy == null || policy.excludedPackages == null) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** @return whether ad downloads may go to the app's cache when there is no storage permission */
    public boolean isDownloadCacheEnabled() {
        // True when no settings object exists or when the key is missing, since it defaults to 1.
        // Any other value turns it off.
        return settingsJson == null || settingsJson.optInt("download_cache", 1) == 1;
    }

    /** @return the web offline bundle that the settings name, or null */
    public ResourceBundle getWebOfflineConfig() {
        // Passes the current object, which may be null, straight to ResourceBundle.fromJson.
        return ResourceBundle.fromJson(webOfflineJson);
    }

    /** @return how many web pages the web cache keeps, 0 for its default */
    public int getWebCacheLimit() {
        return webCacheLimit;
    }

    /** @return 1 when the SDK's caches keep to the app's own cache folder */
    public int getStorageMode() {
        return storageMode;
    }

    public JSONObject getSettingsJson() {
        return settingsJson;
    }

    public int getDialogMode() {
        return dialogMode;
    }

    /**
     * The per-code quality wins unless it is -1. For example, with quality -1 and the flag true
     * the result is 20; with the flag false it is 5. A null code gets the same fallback.
     */
    public int getNetworkTimeout(String str, boolean z) {
        if (str == null) {
            return resolveDefaultTimeout(z);
        }
        ConfigBuilder policy = AppContext2.getAdConfigManager().getPolicy(String.valueOf(str));
        return policy.quality != -1 ? policy.quality : resolveDefaultTimeout(z);
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public String getAppName() {
        // Returns brandName, falling back to a constant when it is null or empty.
        return TextUtils.isEmpty(brandName) ? decodeString("").intern() : brandName;
    }

    public int getFetchMode() {
        return fetchMode;
    }

    public String getSdkUrl() {
        return sdkUrl;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isCodeEnabledById(int i) {
        // True when the policy's priority is 1. For default policies that means the code is not in
        // excludedCodes.
        return (getPolicy(String.valueOf(i))).priority == 1;
    }

    public int getRequestTimeout() {
        // Repairs a zero or negative timeout by storing 3000 back into the field before returning
        // it.
        if (requestTimeoutMs <= 0) {
            requestTimeoutMs = 3000;
        }
        return requestTimeoutMs;
    }

    public String getBrandName() {
        // Returns appIcon, falling back to a constant when it is null or empty.
        return TextUtils.isEmpty(appIcon) ? decodeString("").intern() : appIcon;
    }

    public int getCacheSizeBytes() {
        // Converts megabytes to bytes in int arithmetic, for example 30 becomes 31457280. Values
        // of 2048 or more overflow int.
        return cacheSizeMb * 1024 * 1024;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public int getTimeoutSec() {
        return timeoutSec;
    }

    public String getPolicyUrl() {
        return privacyUrl;
    }

    public List<ReportTarget> getLinkRules() {
        // Returns the live copy-on-write list, not a copy, so callers see later rebuilds.
        return linkRules;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public String getPermissionUrl() {
        return permissionUrl;
    }

    public boolean isPreloadOn() {
        return preloadFlag == 1;
    }

    public int getPreloadMode() {
        return preloadMode;
    }

    public int getCodeKValue(String str) {
        // Passes the code directly with no String.valueOf, so a null code is looked up as a null
        // key and falls through to a default policy.
        return getPolicy(str).timeoutSec;
    }

    public int getIntervalSec() {
        return intervalSec;
    }

    public int getWebViewMode() {
        return webViewMode;
    }

    /**
     * Maps each character by its position modulo 4. Three positions XOR the character with a fixed
     * constant, the fourth takes its bitwise complement, and each result is cast back to a char.
     * The output has the same length as the input.
     */
    private static String decodeString(String content) {
        StringBuilder decoded = new StringBuilder();
        for (int i = 0; i < content.toCharArray().length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (content.toCharArray()[i] ^ 0x433ef));
                    break;
                case 1:
                    decoded.append((char) (content.toCharArray()[i] ^ 0x58723d0a));
                    break;
                case 2:
                    decoded.append((char) (content.toCharArray()[i] ^ 0x85d073e9));
                    break;
                default:
                    decoded.append((char) (~content.toCharArray()[i]));
                    break;
            }
        }
        return decoded.toString();
    }
}
