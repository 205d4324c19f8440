/*
 * Holds one ad's data as a mutable bean, filled through setters, parseBasicInfo and setAdConfig,
 * with ConfigSettings, EventStats, ImageInfo and other helper objects attached as nested parts.
 * Static helpers and is-methods turn fields into boolean checks, and the getSettings accessors
 * fall back to fixed defaults whenever no ConfigSettings is attached. toJson walks most fields in
 * a fixed order, nests objects and arrays for the composite parts, and returns whatever it managed
 * to fill. equals and hashCode depend only on adId and slotKey, so two instances with different
 * content still count as the same ad when those two match.
 */
package com.bytedance.sdk.openadsdk.core.data;

import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdInfo {
    /**
     * Half of the identity key used by equals and hashCode; it may be null, and a null slotKey
     * matches only another null slotKey.
     */
    private String slotKey;
    /**
     * The other half of the identity key. equals and hashCode call methods on it directly, so it
     * must stay non-null; the constructor and parseBasicInfo both assign a non-null string.
     */
    private String adId;
    private int adType;
    private int sourceType;
    private boolean adLoaded;
    private String appId;
    private String appName;
    public String landingUrl;
    private int sortOrder;
    private int closeType;
    private int closeDelay;
    private int order;
    private int position;
    private boolean clickable;
    private String creativeId;
    private String title;
    private String sourceName;
    private String desc;
    private String imageUrl;
    private String buttonText;
    private String videoUrl;
    private String extraText;
    private String webUrl;
    private boolean closeable;
    private boolean dynamic;
    private int ctaType;
    private int version;
    /**
     * Starts as a fresh SwitchConfig, so it is non-null unless setLayout(null) is called.
     * supportsFallback then treats a null layout as allowing landing, and toJson leaves out the
     * layout object.
     */
    private SwitchConfig layout;
    private int cacheMode;
    private int loadMode;
    private int refreshInterval;
    private int actionType;
    private int interactionType;
    private long duration;
    private int renderMode;
    private int templateType;
    private int priority;
    private int showStyle;
    /**
     * parseBasicInfo replaces this with a new instance, so any counters held by an earlier
     * EventStats are dropped.
     */
    private EventStats meta;
    private JSONObject rawJson;
    private VideoInfo rule;
    private AdMaterialInfo playInfo;
    private int fillMode;
    private int bidPrice;
    private ReportExtras feedback;
    private AdSlot adSlot;
    private Map<String, Object> extras;
    private ExtraInfo extraInfo;
    private String requestId;
    private TextValue adConfig;
    /**
     * When null, every getSettings accessor returns its own hard-coded default instead of reading
     * from it.
     */
    private ConfigSettings settings;

    /**
     * The four lists are created here and have no setters, so their getters never return null.
     * Each getter hands out the live list, so a caller's additions show up in isResourcesReady and
     * in later toJson output.
     */
    private List<ImageInfo> resources = new ArrayList<>();
    private List<String> imageUrls = new ArrayList<>();
    private List<String> clickUrls = new ArrayList<>();
    private List<FilterWord> filterWords = new ArrayList<>();

    private ImageInfo cover;
    private ImageInfo icon;
    private DeepLink deepLink;
    private String marketUrl;
    private int downloadType;

    /**
     * Sets starting values that differ from the Java defaults: position -1, fillMode 1, showStyle
     * 2, sortOrder -200 and renderMode 1. webUrl and extraText start as empty strings rather than
     * null, so toJson writes them as strings.
     */
    public AdInfo() {
        this.adId = decodeString("").intern();
        this.position = -1;
        this.fillMode = 1;
        this.extraText = "";
        this.webUrl = "";
        this.ctaType = 0;
        this.showStyle = 2;
        this.sortOrder = -200;
        this.closeDelay = 0;
        this.layout = new SwitchConfig();
        this.loadMode = 0;
        this.refreshInterval = 0;
        this.actionType = 0;
        this.renderMode = 1;
        this.priority = 0;
    }

    /**
     * Reads the load timeout from settings and returns 1 when no settings object is attached.
     */
    public int getSettingGroup() {
        return settings == null ? 1 : settings.getLoadTimeout();
    }

    /**
     * loadMode starts at 0, so this stays false until setLoadMode(1) is called.
     */
    public boolean isSingleLoad() {
        return loadMode == 1;
    }

    /**
     * A null ad gives false instead of throwing, like the other static helpers that check for
     * null.
     */
    public static boolean isDynamicLoaded(AdInfo ad) {
        return ad != null && ad.isDynamic();
    }

    /**
     * True only for a dynamic ad whose adType is exactly 0. For example, a dynamic ad with adType
     * 1 gives false here and true in isDynamicTypeOne.
     */
    public static boolean isPendingCache(AdInfo ad) {
        return ad != null && ad.isDynamic() && ad.getAdType() == 0;
    }

    public static boolean isDynamicTypeOne(AdInfo ad) {
        return ad != null && ad.isDynamic() && ad.getAdType() == 1;
    }

    /**
     * Checks two template codes. For example, templateType 5 or 15 gives true, and 4 or 0 gives
     * false. A null ad gives false.
     */
    public static boolean isSpecialTemplate(AdInfo ad) {
        if (ad == null) {
            return false;
        }
        return ad.getTemplateType() == 5 || ad.getTemplateType() == 15;
    }

    /**
     * A null ad or a null rawJson throws inside the try, which is logged and gives false. optInt
     * returns 0 for a missing key, so an absent flag also gives false.
     */
    public static boolean isRawJsonFlagSet(AdInfo ad) {
        try {
            return ad.getRawJson().optInt(decodeString("").intern()) == 1;
        } catch (Exception e) {
            Log.e(decodeString("").intern(), decodeString("").intern() + e);
            return false;
        }
    }

    /**
     * Returns alternativeValue only when the ad, its playInfo and a play count of exactly 1 are
     * all present. Every other case, including a null ad, returns defaultValue. A debug line is
     * logged on both paths.
     */
    public static boolean pickFlagByPlayInfo(
            AdInfo ad,
            boolean defaultValue,
            boolean alternativeValue) {
        if (ad != null && ad.playInfo != null && ad.playInfo.getCount() == 1) {
            LogUtils.debug(
                    decodeString("").intern(),
                    decodeString("").intern());
            return alternativeValue;
        }

        LogUtils.debug(
                decodeString("").intern(),
                decodeString("").intern());
        return defaultValue;
    }

    /**
     * Despite its name, this reads bidPrice and returns true only when it equals 1. A null ad
     * gives false.
     */
    public static boolean isSettingsTypeOne(AdInfo ad) {
        return ad != null && ad.getBidPrice() == 1;
    }

    public String getSlotKey() {
        return slotKey;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Uses the same test as the alternative branch of pickFlagByPlayInfo, with no logging.
     */
    public static boolean isPlayInfoActive(AdInfo ad) {
        if (ad == null || ad.playInfo == null) {
            return false;
        }
        int count = ad.playInfo.getCount();
        return count == 1;
    }

    /**
     * A null ad or a null playInfo causes an exception that is caught and logged, and null is
     * returned. So a null result can also mean the tag itself is null.
     */
    public static String extractPlayKey(AdInfo ad) {
        try {
            return ad.getPlayInfo().getTag();
        } catch (Exception e) {
            Log.e(
                    decodeString("").intern(),
                    decodeString("").intern() + e);
            return null;
        }
    }

    public List<String> getClickUrls() {
        return clickUrls;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    /**
     * Reads the splash mode and returns 0 without settings. isSettingsStateOne compares this value
     * with 1.
     */
    public int getSettingsState() {
        return settings == null ? 0 : settings.getSplashMode();
    }

    /**
     * Serializes one filter word and, recursively, its second-level options. It returns null for a
     * null or invalid word, or when anything throws, and toJson drops those null results.
     */
    private JSONObject toJsonFilterWord(FilterWord fw) {
        if (fw == null) {
            return null;
        }

        try {
            if (!fw.isValid()) {
                return null;
            }

            JSONObject jo = new JSONObject();
            jo.put(decodeString("").intern(), fw.getId());
            jo.put(decodeString("").intern(), fw.getName());
            jo.put(decodeString("").intern(), fw.getIsSelected());

            // Each option goes through this same method, so options nested at any depth are
            // handled by the same validity checks.
            if (fw.hasSecondOptions()) {
                JSONArray options = new JSONArray();
                for (FilterWord option : fw.getOptions()) {
                    options.put(toJsonFilterWord(option));
                }

                // The options array is attached only when it has at least one entry, so a word
                // whose option list is empty carries no options key.
                if (options.length() > 0) {
                    jo.put(decodeString("").intern(), options);
                }
            }

            return jo;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Fills the basic ids from a server object. A null json leaves the instance untouched,
     * including sourceType and meta.
     */
    public void parseBasicInfo(JSONObject json) {
        if (json == null) {
            return;
        }

        // Any non-null json marks the ad with sourceType 4, even if none of the expected keys are
        // present.
        this.sourceType = 4;
        // optString returns an empty string for a missing key, so adId stays non-null and equals
        // and hashCode keep working.
        this.adId = json.optString(decodeString("").intern());
        this.appId = json.optString(decodeString("").intern());

        // Creates a new EventStats so the three event fields below come only from this json.
        this.meta = new EventStats();
        this.meta.setEventId(json.optString(decodeString("").intern()));
        this.meta.setEventName(json.optString(decodeString("").intern()));
        this.meta.setEventType(json.optString(decodeString("").intern()));
    }

    public List<FilterWord> getFilterWords() {
        return filterWords;
    }

    /**
     * With no settings, getSettingsFlag defaults to 1, so an ad without settings counts as
     * enabled.
     */
    public boolean isAdEnabled() {
        return getSettingsFlag() == 1;
    }

    public void setWebUrl(String url) {
        this.webUrl = url;
    }

    /**
     * True only when playInfo exists and its flag is exactly 1. A null playInfo gives false.
     */
    public boolean hasPlayInfoFlag() {
        return this.playInfo != null && this.playInfo.getFlag() == 1;
    }

    /**
     * Returns null when setAdConfig was never given a non-null object. toJson writes that result
     * as is.
     */
    public JSONObject getAdConfigJson() {
        if (adConfig == null) {
            return null;
        }
        return adConfig.toJson();
    }

    /**
     * Compares only adId and slotKey. Because of the getClass check, a subclass instance never
     * equals an AdInfo, even with the same keys.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        AdInfo otherAd = (AdInfo) other;
        // TextUtils.equals treats two null slotKeys as equal, which matches the 0 that hashCode
        // uses for a null slotKey.
        return this.adId.equals(otherAd.adId) && TextUtils.equals(slotKey, otherAd.slotKey);
    }

    @Override
    public int hashCode() {
        // Combines the two hashes in the usual 31-multiplier way. For example, adId "a" (hash 97)
        // with a null slotKey gives 97 * 31 + 0 = 3007.
        return adId.hashCode() * 31 + (slotKey == null ? 0 : slotKey.hashCode());
    }

    /**
     * Reads the enabled value from settings and defaults to 1 without settings. isAdEnabled builds
     * on this method.
     */
    public int getSettingsFlag() {
        return settings == null ? 1 : settings.getEnabled();
    }

    /**
     * Reports whether the image resources can be used. An empty list is never ready, whatever the
     * template.
     */
    public boolean isResourcesReady() {
        if (resources.isEmpty()) {
            return false;
        }

        // Template 4 needs at least three resources. For example, two valid images give false and
        // three valid ones give true.
        if (templateType == 4 && resources.size() < 3) {
            return false;
        }

        // A single invalid resource makes the whole set not ready. A null entry added through
        // addResource would throw here.
        for (ImageInfo resource : resources) {
            if (!resource.isValid()) {
                return false;
            }
        }

        return true;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Reads the max count from settings and returns -1 without settings. This is the only settings
     * default that is negative.
     */
    public int getSettingsSubType() {
        return settings == null ? -1 : settings.getMaxCount();
    }

    public String getCreativeId() {
        return creativeId;
    }

    /**
     * True when playInfo is missing or its level is anything other than 1.
     */
    public boolean isNotPlayable() {
        return playInfo == null || playInfo.getLevel() != 1;
    }

    public boolean isCacheModeOn() {
        return getCacheMode() == 1;
    }

    public void setIcon(ImageInfo icon) {
        this.icon = icon;
    }

    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }

    public void setMeta(EventStats meta) {
        this.meta = meta;
    }

    public String getSourceName() {
        return sourceName;
    }

    public boolean getClickable() {
        return clickable;
    }

    public ConfigSettings getSettings() {
        return settings;
    }

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    public void setLoadMode(int loadMode) {
        this.loadMode = loadMode;
    }

    public void setRawJson(JSONObject json) {
        this.rawJson = json;
    }

    /**
     * Reads the skip time from settings and returns 0 without settings, so isSettingsModeOn is
     * false for an ad without settings.
     */
    public int getSettingsMode() {
        return settings == null ? 0 : settings.getSkipTime();
    }

    /**
     * Reads the cache-enabled value and returns 1 without settings.
     */
    public int getSettingsRank() {
        return settings == null ? 1 : settings.getCacheEnabled();
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setExtraText(String text) {
        this.extraText = text;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Reads the max retry count and returns 1 without settings.
     */
    public int getSettingsTimeout() {
        return settings == null ? 1 : settings.getMaxRetry();
    }

    public int getActionType() {
        return actionType;
    }

    /**
     * Reads the play mode and returns 0 without settings.
     */
    public int getSettingsLimit() {
        return settings == null ? 0 : settings.getPlayMode();
    }

    public int getSourceType() {
        return sourceType;
    }

    public boolean isCloseTypeEnabled() {
        return getCloseType() == 1;
    }

    public String getExtraText() {
        return extraText;
    }

    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public boolean isSettingsModeOn() {
        return getSettingsMode() == 1;
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    public AdSlot getAdSlot() {
        return adSlot;
    }

    public boolean isPriorityOne() {
        return getPriority() == 1;
    }

    /**
     * Reads the download mode and returns 0 without settings.
     */
    public int getSettingsRetry() {
        return settings == null ? 0 : settings.getDownloadMode();
    }

    public int getTemplateType() {
        return templateType;
    }

    public List<ImageInfo> getResources() {
        return resources;
    }

    public int getCtaType() {
        return ctaType;
    }

    public int getPosition() {
        return position;
    }

    public void setFeedback(ReportExtras extras) {
        this.feedback = extras;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setButtonText(String text) {
        this.buttonText = text;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setSlotKey(String slotKey) {
        this.slotKey = slotKey;
    }

    /**
     * Instance form of isDynamicTypeOne: dynamic and adType exactly 1.
     */
    public boolean isDynamicActive() {
        return isDynamic() && getAdType() == 1;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public boolean getCloseable() {
        return closeable;
    }

    /**
     * A null json is ignored, so an existing adConfig cannot be cleared through this method.
     */
    public void setAdConfig(JSONObject json) {
        if (json == null) {
            return;
        }

        adConfig = TextValue.fromJson(json);
    }

    /**
     * Accepts nulls and duplicates without checks. toJson later skips entries that fail to
     * serialize.
     */
    public void addFilterWord(FilterWord filterWord) {
        filterWords.add(filterWord);
    }

    public String getAppName() {
        return appName;
    }

    public int getAdType() {
        return adType;
    }

    public VideoInfo getRule() {
        return rule;
    }

    public void setSettings(ConfigSettings settings) {
        this.settings = settings;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public TextValue getAdConfig() {
        return adConfig;
    }

    /**
     * Entries are not validated when added. isResourcesReady checks them later.
     */
    public void addResource(ImageInfo resource) {
        resources.add(resource);
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setCloseDelay(int closeDelay) {
        this.closeDelay = closeDelay;
    }

    public void setRule(VideoInfo rule) {
        this.rule = rule;
    }

    public void setExtraInfo(ExtraInfo extraInfo) {
        // The field is assigned before the two calls below, so the ad passed to putResource
        // already holds this extra info.
        this.extraInfo = extraInfo;

        // Setting the extra info also primes the web view layer and caches this ad.
        com.bytedance.sdk.openadsdk.core.widget.webview.WebViewPool.getInstance().prepare();
        com.bytedance.sdk.openadsdk.core.widget.webview.cache.ResourceCache.putResource(this);
    }

    public void setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
    }

    public void setCtaType(int ctaType) {
        this.ctaType = ctaType;
    }

    /**
     * Reads the show mode and returns 1 without settings.
     */
    public int getSettingsStyle() {
        return settings == null ? 1 : settings.getShowMode();
    }

    public boolean isSettingsStateOne() {
        return getSettingsState() == 1;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public void setCloseType(int closeType) {
        this.closeType = closeType;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }

    /**
     * Reads the request timeout and returns 300 without settings. This is the largest of the
     * settings defaults.
     */
    public int getSettingsInterval() {
        return settings == null ? 300 : settings.getRequestTimeout();
    }

    public long getDuration() {
        return duration;
    }

    public int getCloseType() {
        return closeType;
    }

    public int getVersion() {
        return version;
    }

    public void setLayout(SwitchConfig layout) {
        this.layout = layout;
    }

    public JSONObject getRawJson() {
        return rawJson;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setInteractionType(int interactionType) {
        this.interactionType = interactionType;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public int getOrder() {
        return order;
    }

    public ImageInfo getCover() {
        return cover;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public EventStats getMeta() {
        return meta;
    }

    public void setCover(ImageInfo cover) {
        this.cover = cover;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public SwitchConfig getLayout() {
        return layout;
    }

    public int getCacheMode() {
        return cacheMode;
    }

    public String getDesc() {
        return desc;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public ReportExtras getFeedback() {
        return feedback;
    }

    public int getPriority() {
        return priority;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /** @return whether the ad may fall back to its landing page when its deep link fails: its layout allows landing */
    public static boolean supportsFallback(AdInfo ad) {
        // Requires a non-null ad, since there is no null check before getLayout. A null layout
        // counts as allowing the fallback.
        return ad.getLayout() == null || ad.getLayout().allowLanding;
    }

    public DeepLink getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(DeepLink deepLink) {
        this.deepLink = deepLink;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public void setMarketUrl(String marketUrl) {
        this.marketUrl = marketUrl;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public AdMaterialInfo getPlayInfo() {
        return playInfo;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setPlayInfo(AdMaterialInfo playInfo) {
        this.playInfo = playInfo;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public String getAppId() {
        return appId;
    }

    public int getLoadMode() {
        return loadMode;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public int getShowStyle() {
        return showStyle;
    }

    public int getFillMode() {
        return fillMode;
    }

    public int getCloseDelay() {
        return closeDelay;
    }

    public void setFillMode(int fillMode) {
        this.fillMode = fillMode;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public void setAdSlot(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public ImageInfo getIcon() {
        return icon;
    }

    public void setBidPrice(int bidPrice) {
        this.bidPrice = bidPrice;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void setAdLoaded(boolean adLoaded) {
        this.adLoaded = adLoaded;
    }

    public boolean getAdLoaded() {
        return adLoaded;
    }

    public boolean isDynamic() {
        return dynamic;
    }

    public int getBidPrice() {
        return bidPrice;
    }

    // Decodes an obfuscated string by XOR-ing each char with a key picked by its position.
    private static String decodeString(String encoded) {
        StringBuilder result = new StringBuilder();
        char[] input = encoded.toCharArray();
        for (int i = 0; i < input.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char)(input[i] ^ 0x42b09));
                    break;
                case 1:
                    result.append((char)(input[i] ^ 0x5871495e));
                    break;
                case 2:
                    result.append((char)(input[i] ^ 0x85716394));
                    break;
                default:
                    result.append((char) ~input[i]);
            }
        }
        return result.toString();
    }

    /**
     * Builds a JSON snapshot of the ad. Scalar fields are written directly, and each composite
     * part gets its own nested object or array. Parts that are null, or images with an empty URL,
     * are omitted rather than written as null.
     */
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        // Everything runs in one try block, so the first exception ends the filling and the
        // partially built object is returned with the remaining keys missing.
        try {
            jo.put(decodeString("").intern(), getSourceType());
            jo.put(decodeString("").intern(), getCreativeId());
            jo.put(decodeString("").intern(), getBidPrice());
            jo.put(decodeString("").intern(), getPosition());
            jo.put(decodeString("").intern(), getSourceName());
            jo.put(decodeString("").intern(), getAdId());
            jo.put(decodeString("").intern(), getAppId());
            jo.put(decodeString("").intern(), getLandingUrl());
            jo.put(decodeString("").intern(), getClickable());
            jo.put(decodeString("").intern(), getCloseType());
            jo.put(decodeString("").intern(), getSortOrder());
            jo.put(decodeString("").intern(), isDynamic());
            jo.put(decodeString("").intern(), getAdConfigJson());
            jo.put(decodeString("").intern(), getAdType());
            jo.put(decodeString("").intern(), getRequestId());
            jo.put(decodeString("").intern(), getCloseDelay());
            jo.put(decodeString("").intern(), getLoadMode());
            jo.put(decodeString("").intern(), getRenderMode());
            jo.put(decodeString("").intern(), getOrder());
            jo.put(decodeString("").intern(), getShowStyle());

            // The call-to-action object is always written. With default values it holds the empty
            // webUrl set in the constructor and ctaType 0.
            JSONObject ctaObj = new JSONObject();
            ctaObj.put(decodeString("").intern(), getWebUrl());
            ctaObj.put(decodeString("").intern(), getCtaType());
            jo.put(decodeString("").intern(), ctaObj);

            {
                ImageInfo cover = getCover();
                // The cover is written only when it exists and has a non-empty URL. The icon block
                // below follows the same rule.
                if (cover != null && !TextUtils.isEmpty(cover.getUrl())) {
                    JSONObject jo2 = new JSONObject();
                    jo2.put(decodeString("").intern(), cover.getUrl());
                    jo2.put(decodeString("").intern(), cover.getHeight());
                    jo2.put(decodeString("").intern(), cover.getWidth());
                    jo.put(decodeString("").intern(), jo2);
                }
            }

            {
                ImageInfo cover = getIcon();
                if (cover != null && !TextUtils.isEmpty(cover.getUrl())) {
                    JSONObject jo2 = new JSONObject();
                    jo2.put(decodeString("").intern(), cover.getUrl());
                    jo2.put(decodeString("").intern(), cover.getHeight());
                    jo2.put(decodeString("").intern(), cover.getWidth());
                    jo.put(decodeString("").intern(), jo2);
                }
            }

            {
                JSONObject rawJson = getRawJson();
                if (rawJson != null) {
                    // Stores the rawJson object itself, so later changes to it are visible through
                    // the returned snapshot.
                    jo.put(decodeString("").intern(), rawJson);
                }
            }

            {
                SwitchConfig layout = getLayout();
                // Writes the six permission flags of the layout. A null layout leaves this key out
                // entirely.
                if (layout != null) {
                    JSONObject jo2 = new JSONObject();
                    jo2.put(decodeString("").intern(), layout.allowImage);
                    jo2.put(decodeString("").intern(), layout.allowVideo);
                    jo2.put(decodeString("").intern(), layout.allowLanding);
                    jo2.put(decodeString("").intern(), layout.allowDownload);
                    jo2.put(decodeString("").intern(), layout.allowDeepLink);
                    jo2.put(decodeString("").intern(), layout.allowCall);
                    jo.put(decodeString("").intern(), jo2);
                }
            }

            {
                AdSlot adSlot = getAdSlot();
                if (adSlot != null) {
                    // The slot serializes itself. The resulting object is nested without changes.
                    JSONObject jo2 = adSlot.toJsonObj();
                    jo.put(decodeString("").intern(), jo2);
                }
            }

            {
                List<ImageInfo> resources = getResources();
                // The list fields are never null, so this and the two URL arrays below are always
                // written, possibly as empty arrays.
                if (resources != null) {
                    JSONArray ja = new JSONArray();
                    for (ImageInfo resource : resources) {
                        JSONObject jo2 = new JSONObject();
                        jo2.put(decodeString("").intern(), resource.getUrl());
                        jo2.put(decodeString("").intern(), resource.getHeight());
                        jo2.put(decodeString("").intern(), resource.getWidth());
                        ja.put(jo2);
                    }
                    jo.put(decodeString("").intern(), ja);
                }
            }

            {
                List<String> imageUrls = getImageUrls();
                if (imageUrls != null) {
                    JSONArray ja = new JSONArray();
                    for (String imageUrl : imageUrls) {
                        ja.put(imageUrl);
                    }
                    jo.put(decodeString("").intern(), ja);
                }
            }

            {
                List<String> clickUrls = getClickUrls();
                if (clickUrls != null) {
                    JSONArray ja = new JSONArray();
                    for (String clickUrl : clickUrls) {
                        ja.put(clickUrl);
                    }
                    jo.put(decodeString("").intern(), ja);
                }
            }

            jo.put(decodeString("").intern(), getDesc());
            jo.put(decodeString("").intern(), getButtonText());
            jo.put(decodeString("").intern(), getImageUrl());
            jo.put(decodeString("").intern(), getSlotKey());
            jo.put(decodeString("").intern(), getTemplateType());
            jo.put(decodeString("").intern(), isDynamic());
            jo.put(decodeString("").intern(), getVersion());
            jo.put(decodeString("").intern(), getVideoUrl());
            jo.put(decodeString("").intern(), getFillMode());
            jo.put(decodeString("").intern(), getRefreshInterval());
            jo.put(decodeString("").intern(), getActionType());

            {
                EventStats s = getMeta();
                if (s != null) {
                    JSONObject jo2 = new JSONObject();
                    jo2.put(decodeString("").intern(), s.getEventName());
                    jo2.put(decodeString("").intern(), s.getEventId());
                    jo2.put(decodeString("").intern(), s.getEventType());
                    jo2.put(decodeString("").intern(), s.getSuccessCount());
                    jo2.put(decodeString("").intern(), s.getRetryCount());
                    jo2.put(decodeString("").intern(), s.getSendCount());
                    jo2.put(decodeString("").intern(), s.getEventValue());
                    jo.put(decodeString("").intern(), jo2);
                }
            }

            {
                VideoInfo rule = getRule();
                if (rule != null) {
                    JSONObject jo2 = new JSONObject();
                    jo2.put(decodeString("").intern(), rule.getVideoUrl());
                    jo2.put(decodeString("").intern(), rule.getDuration());
                    jo2.put(decodeString("").intern(), rule.getCoverUrl());
                    jo.put(decodeString("").intern(), jo2);
                }
            }

            {
                List<FilterWord> filterWords = getFilterWords();
                if (filterWords != null) {
                    JSONArray ja = new JSONArray();
                    // Words that are null, invalid or fail to serialize are skipped, so the array
                    // can be shorter than getFilterWords.
                    for (FilterWord fw : filterWords) {
                        JSONObject item = toJsonFilterWord(fw);
                        if (item != null) {
                            ja.put(item);
                        }
                    }
                    jo.put(decodeString("").intern(), ja);
                }
            }

            jo.put(decodeString("").intern(), getInteractionType());
            jo.put(decodeString("").intern(), getDuration());

            {
                AdMaterialInfo playInfo = getPlayInfo();
                if (playInfo != null) {
                    // playInfo serializes itself and is written only when present.
                    jo.put(decodeString("").intern(), playInfo.toJson());
                }
            }

            {
                // The settings object is always written, because each accessor has a fallback.
                // With no ConfigSettings it holds, in order, 1, 0, -1, 0, 0, 300, 1, 0, 1, 1, 1.
                JSONObject settings = new JSONObject();
                settings.put(decodeString("").intern(), getSettingsStyle());
                settings.put(decodeString("").intern(), getSettingsLimit());
                settings.put(decodeString("").intern(), getSettingsSubType());
                settings.put(decodeString("").intern(), getSettingsState());
                settings.put(decodeString("").intern(), getSettingsMode());
                settings.put(decodeString("").intern(), getSettingsInterval());
                settings.put(decodeString("").intern(), getSettingsFlag());
                settings.put(decodeString("").intern(), getSettingsRetry());
                settings.put(decodeString("").intern(), getSettingsTimeout());
                settings.put(decodeString("").intern(), getSettingGroup());
                settings.put(decodeString("").intern(), getSettingsRank());

                jo.put(decodeString("").intern(), settings);
            }

            jo.put(decodeString("").intern(), getPriority());
            jo.put(decodeString("").intern(), getCacheMode());

            {
                // A null map is omitted, and an empty map produces an empty object. Otherwise each
                // entry is copied key by key into a new JSONObject.
                if (getExtras() != null) {
                    JSONObject extras = new JSONObject();
                    Set<Map.Entry<String, Object>> entrys = getExtras().entrySet();
                    if (entrys != null && !entrys.isEmpty()) {
                        for (Map.Entry<String, Object> entry : entrys) {
                            extras.put(entry.getKey(), entry.getValue());
                        }
                    }
                    jo.put(decodeString("").intern(), extras);
                }
            }

            {
                ExtraInfo extraInfo = getExtraInfo();
                if (extraInfo != null) {
                    // Writes the seven app-detail fields of ExtraInfo. Its other fields are not
                    // serialized.
                    JSONObject extra = new JSONObject();
                    extra.put(decodeString("").intern(), extraInfo.getAppName());
                    extra.put(decodeString("").intern(), extraInfo.getVersionName());
                    extra.put(decodeString("").intern(), extraInfo.getDeveloper());
                    extra.put(decodeString("").intern(), extraInfo.getPermissionUrl());
                    extra.put(decodeString("").intern(), extraInfo.getPrivacyUrl());
                    extra.put(decodeString("").intern(), extraInfo.getAppSize());
                    extra.put(decodeString("").intern(), extraInfo.getUpdateTime());
                    jo.put(decodeString("").intern(), extra);
                }
            }

            jo.put(decodeString("").intern(), getTitle());

            {
                ReportExtras feedback = getFeedback();
                // Writes the six feedback fields. The extra list goes into the JSON as whatever
                // object getExtraList returns.
                if (feedback != null) {
                    JSONObject extra = new JSONObject();
                    extra.put(decodeString("").intern(), feedback.getExtraId());
                    extra.put(decodeString("").intern(), feedback.getExtraName());
                    extra.put(decodeString("").intern(), feedback.getChannel());
                    extra.put(decodeString("").intern(), feedback.getSource());
                    extra.put(decodeString("").intern(), feedback.getTag());
                    extra.put(decodeString("").intern(), feedback.getExtraList());
                    jo.put(decodeString("").intern(), extra);
                }
            }
        } catch (Exception ignored) {
        }
        // Always returns a non-null object, even when the try block stopped early.
        return jo;
    }

    /**
     * Holds app details for the ad. urlPrefix, title, url, tag and key have getters but no setters
     * here, and toJson does not write them.
     */
    public static class ExtraInfo {
        private String appName;
        private String versionName;
        private String developer;
        private String permissionUrl;
        private String privacyUrl;
        private String appSize;
        private String updateTime;
        private String urlPrefix;
        private String title;
        private String url;
        private String tag;
        private String key;

        public String getUrlPrefix() {
            return urlPrefix;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getTag() {
            return tag;
        }

        public String getKey() {
            return key;
        }

        public String getPermissionUrl() {
            return permissionUrl;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public void setAppSize(String appSize) {
            this.appSize = appSize;
        }

        public void setPrivacyUrl(String privacyUrl) {
            this.privacyUrl = privacyUrl;
        }

        public String getDeveloper() {
            return developer;
        }

        public void setDeveloper(String developer) {
            this.developer = developer;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public String getAppName() {
            return appName;
        }

        public String getAppSize() {
            return appSize;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setPermissionUrl(String permissionUrl) {
            this.permissionUrl = permissionUrl;
        }

        public String getPrivacyUrl() {
            return privacyUrl;
        }

        private static String decodeString(String encoded) {
            StringBuilder result = new StringBuilder();
            char[] input = encoded.toCharArray();

            for (int i = 0; i < input.length; i++) {
                switch (i % 4) {
                    case 0:
                        result.append((char)(input[i] ^ 0x29e61));
                        break;
                    case 1:
                        result.append((char)(input[i] ^ 0x56bb9a31));
                        break;
                    case 2:
                        result.append((char)(input[i] ^ 0xabc2c13b));
                        break;
                    default:
                        result.append((char) ~input[i]);
                        break;
                }
            }

            return result.toString();
        }
    }
}
