package com.bytedance.sdk.openadsdk.utils;

import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.CryptoKeyProvider;
import com.bytedance.sdk.openadsdk.core.PayloadCrypto;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.core.video.player.VideoPlayerProxy;
import com.bytedance.sdk.openadsdk.image.ConfigManager;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.AppInfoUtils;
import com.umeng.download.pro.JsonRequest;
import com.umeng.download.pro.PackageUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** The ad SDK's shared helpers. */
public final class SdkUtils {

    /** Posts the JSON to a path on the API server, on the SDK's request queue; its answer is not heard. */
    public static void postToApi(String path, JSONObject body) {
        new JsonRequest(1, getApiUrl(path), body, null)
                .build(ConfigManager.getInstance(AppContext2.getContext()).getRequestQueue());
    }

    /**
     * @return the address of a path on the ad SDK's API server, whose base URL is the setting
     * {@code adhost.api.host}
     */
    public static String getApiUrl(String path) {
        return System.getProperty("adhost.api.host", "") + path;
    }

    /** @return a new id for an ad request, unique to it. */
    public static String generateRequestId() {
        return UUID.randomUUID().toString();
    }

    /** @return what a report says when it has no message of its own: the app's version name, or "" */
    public static String getDefaultMessage() {
        String version = AppInfoUtils.getAppVersion(AppContext2.getContext());
        return version == null ? "" : version;
    }

    /** @return whether the network is there to fetch the named download again */
    public static boolean isAvailable(Context context, String name) {
        return !TextUtils.isEmpty(name) && NetworkUtils.isNetworkAvailable(context);
    }

    /** @return whether the app of the package is installed */
    public static boolean isInstalled(Context context, String packageName) {
        return context != null && PackageUtils.isPackageInstalled(context, packageName);
    }

    /** @return the time, in seconds, that a log extra or a creative's extra gives, or 0 when it gives none */
    public static long parseTime(String extra) {
        try {
            return Long.parseLong(extra.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** @return the creative id that a log extra gives: the extra itself, or "" */
    public static String parseId(String extra) {
        return extra == null ? "" : extra.trim();
    }

    /** @return the event tag of an ad's reports, by the ad's type; null without an ad */
    public static String getEventTag(AdInfo adInfo) {
        return adInfo == null ? null : resolveAdTypeName(adInfo.getAdType());
    }

    /** @return the ad type that the settings give the slot */
    public static int getSlotType(String slotKey) {
        return AppContext2.getAdConfigManager().getPolicy(slotKey).adType;
    }

    private static Intent battery() {
        Context context = AppContext2.getContext();
        return context == null ? null
                : context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /** @return the battery's charging state (BatteryManager's status), or -1 when it is not known */
    public static int getDeviceState() {
        Intent battery = battery();
        return battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
    }

    /** @return the battery's full scale */
    public static int getTotalAmount() {
        Intent battery = battery();
        return battery == null ? 100 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    /** @return how much of the battery's scale is used up */
    public static int getUsedAmount() {
        Intent battery = battery();
        return battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
                - battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
    }

    /** @return whether the device cannot report now: it has no network */
    public static boolean isBusy() {
        return !NetworkUtils.isNetworkAvailable(AppContext2.getContext());
    }

    /** @return the system build that the device runs */
    public static String getSystemInfo() {
        return Build.DISPLAY;
    }

    /** @return whether the device has a network now */
    public static boolean canUseNetwork() {
        return !isBusy();
    }

    /**
     * @return the request of the settings fetch: the JSON itself without a key ({@code adhost.settings.key}),
     * else its encrypted payload under "message" with "cypher" 1
     */
    public static JSONObject encryptJson(JSONObject json) {
        String payload = PayloadCrypto.encrypt(json.toString(), CryptoKeyProvider.getKey());
        if (payload == null) {
            return json;
        }
        JSONObject wrapped = new JSONObject();
        try {
            wrapped.put("message", payload).put("cypher", 1);
        } catch (JSONException ignored) {
        }
        return wrapped;
    }

    /** @return the text of a payload that is only Base64-encoded, or null when it is not */
    public static String decryptPayload(String payload) {
        try {
            return new String(Base64.decode(payload, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** @return the event tag of an ad type */
    public static String resolveAdTypeName(int adType) {
        return "ad_" + adType;
    }

    /** @return the slot's numeric code, under which the settings keep its policy; 0 for a key that is not one */
    public static int getPlatformCode(String slotKey) {
        // parsed here: NetUtils' class initializer fails (its charset name is hidden)
        try {
            return Integer.parseInt(slotKey);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** @return whether the ad is a video in a full-screen (special template) feed */
    public static boolean isDrawVideoAd(AdInfo ad) {
        return ad != null && ad.getRule() != null && AdInfo.isSpecialTemplate(ad);
    }

    /**
     * Opens the dialer at the phone number that a call ad gives as its description.
     *
     * @return whether a dialer took it
     */
    public static boolean isDescMatched(Context context, String desc) {
        if (context == null || TextUtils.isEmpty(desc)) {
            return false;
        }
        return startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + desc)));
    }

    /** Starts the activity that takes the intent, in a new task when the context is no activity; false when none does. */
    public static boolean startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (!PackageUtils.canResolveIntent(context, intent)) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    /** @return whether the ad shows a page when its video ends: it has a landing page */
    public static boolean hasEndCard(AdInfo ad) {
        return ad != null && !TextUtils.isEmpty(ad.getLandingUrl());
    }

    /** @return the facts of a video's start for its play event: how long it took to start, and its length */
    public static Map<String, Object> getPlayStartParams(long startDuration, AdInfo ad, VideoPlayerProxy player) {
        Map<String, Object> params = new HashMap<>();
        params.put("start_duration", startDuration);
        params.put("video_duration", player == null || player.getMediaPlayer() == null ? 0 : player.getMediaPlayer().getDuration());
        return params;
    }

    /** @return the facts of a video's playback for its events: how far it is buffered and how long it played */
    public static Map<String, Object> getVideoEventParams(AdInfo ad, long bufferPosition, VideoPlayerProxy player) {
        Map<String, Object> params = new HashMap<>();
        params.put("buffer_position", bufferPosition);
        params.put("played_duration", player == null ? 0 : player.getPlayedDuration());
        return params;
    }
}
