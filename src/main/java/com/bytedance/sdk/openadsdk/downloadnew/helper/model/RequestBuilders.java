/*
 * Assembles the builders the download library needs for an ad: a download model, a download
 * controller and an event configuration. Both buildModel overloads copy the id, icon, enable
 * flags, log extra and an embedded AdDownloadInfo JSON from the AdInfo. They also mark the
 * download as running in an independent process in multi-process mode and attach a deep-link
 * Session when one exists. They differ only in where the download URL comes from. Builders are
 * returned unbuilt so callers can adjust them before use.
 */
package com.bytedance.sdk.openadsdk.downloadnew.helper.model;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.SdkConfig;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.core.data.EventStats;
import com.bytedance.sdk.openadsdk.multipro.MultiProcessUtils;
import com.umeng.download.pro.DefaultActionCallback;
import com.umeng.download.pro.DefaultDownloadCallback;
import com.umeng.download.pro.MutableDownloadError;
import com.umeng.download.pro.Session;

import org.json.JSONObject;

public class RequestBuilders {
    /**
     * A null adInfo or an empty url gives an empty builder, so callers never receive null.
     */
    public static MutableDownloadError.Builder buildModel(String url, String tag, AdInfo adInfo, JSONObject extra) {
        if (adInfo == null) {
            return new MutableDownloadError.Builder();
        }
        if (TextUtils.isEmpty(url)) {
            return new MutableDownloadError.Builder();
        }
        JSONObject json = new JSONObject();
        try {
            AdDownloadInfo info = AdDownloadInfo.create().setTag(tag).setExtra(extra).setAdInfo(adInfo);
            // The AdDownloadInfo JSON is nested under one decoded key; if serialising throws, json
            // stays empty and the builder is still produced.
            json.put(decodeString("").intern(), info.toJson());
        } catch (Exception e) {
        }
        // enabled and silent come from the same config flag and are always opposite: enabled true
        // gives silent false. Automatic retry is always on.
        MutableDownloadError.Builder builder = new MutableDownloadError.Builder().setId(Long.valueOf(adInfo.getAdId()).longValue()).setIconUrl(adInfo.getIcon() == null ? null : adInfo.getIcon().getUrl()).setEnabled(SdkConfig.getInstance().isEnabled()).setSilent(!SdkConfig.getInstance().isEnabled()).setLogExtra(adInfo.getExtraText()).setExtraJson(json).setDownloadUrl(url).setAutoRetry(true);
        // Only ever set to true here; in single-process mode the builder keeps its default.
        if (MultiProcessUtils.isMultiProcess()) {
            builder.setIndependentProcess(true);
        }
        if (adInfo.getDeepLink() != null) {
            Session session = new Session();
            session.setTimestamp(Long.valueOf(adInfo.getAdId()).longValue());
            session.setUserId(adInfo.getDeepLink().getOpenUrl());
            session.setName(adInfo.getSourceName());
            // The session key is set unless the fallback type is 2 and AdInfo.supportsFallback
            // refuses. Type 1 uses the deep link's fallback URL, and any other allowed type uses
            // the landing URL. For example, type 2 with support gives the landing URL, type 2
            // without support leaves no key, and type 0 gives the landing URL.
            if (adInfo.getDeepLink().getFallbackType() != 2 || AdInfo.supportsFallback(adInfo)) {
                if (adInfo.getDeepLink().getFallbackType() == 1) {
                    session.setSessionKey(adInfo.getDeepLink().getFallbackUrl());
                } else {
                    session.setSessionKey(adInfo.getLandingUrl());
                }
            }
            builder.setSession(session);
        }
        return builder;
    }

    /**
     * Same as the url overload but without the empty-url check; the download URL, title and
     * package name come from the EventStats meta and stay unset when meta is null.
     */
    public static MutableDownloadError.Builder buildModel(String tag, AdInfo adInfo, JSONObject extra) {
        if (adInfo == null) {
            return new MutableDownloadError.Builder();
        }
        JSONObject json = new JSONObject();
        try {
            AdDownloadInfo info = AdDownloadInfo.create().setTag(tag).setExtra(extra).setAdInfo(adInfo);
            json.put(decodeString("").intern(), info.toJson());
        } catch (Exception e) {
        }
        MutableDownloadError.Builder builder = new MutableDownloadError.Builder().setId(Long.valueOf(adInfo.getAdId()).longValue()).setIconUrl(adInfo.getIcon() == null ? null : adInfo.getIcon().getUrl()).setEnabled(SdkConfig.getInstance().isEnabled()).setSilent(!SdkConfig.getInstance().isEnabled()).setLogExtra(adInfo.getExtraText()).setExtraJson(json).setAutoRetry(true);
        EventStats eventStats = adInfo.getMeta();
        if (eventStats != null) {
            builder.setDownloadUrl(eventStats.getEventId()).setTitle(eventStats.getEventName()).setPackageName(eventStats.getEventType());
        }
        if (MultiProcessUtils.isMultiProcess()) {
            builder.setIndependentProcess(true);
        }
        // This Session block is identical to the one in the url overload; keep the two in step
        // when changing either.
        if (adInfo.getDeepLink() != null) {
            Session session = new Session();
            session.setTimestamp(Long.valueOf(adInfo.getAdId()).longValue());
            session.setUserId(adInfo.getDeepLink().getOpenUrl());
            session.setName(adInfo.getSourceName());
            if (adInfo.getDeepLink().getFallbackType() != 2 || AdInfo.supportsFallback(adInfo)) {
                if (adInfo.getDeepLink().getFallbackType() == 1) {
                    session.setSessionKey(adInfo.getDeepLink().getFallbackUrl());
                } else {
                    session.setSessionKey(adInfo.getLandingUrl());
                }
            }
            builder.setSession(session);
        }
        return builder;
    }

    public static DefaultDownloadCallback.Builder buildController(AdInfo adInfo) {
        // A null adInfo gives link mode 1 and download mode 0 and is still passed to setAdInfo.
        int mode = adInfo == null ? 1 : adInfo.getInteractionType();
        int type = adInfo == null ? 0 : adInfo.getDownloadType();
        // A non-empty market URL forces download mode 2 whatever getDownloadType returns; for
        // example, type 0 with a market URL becomes 2.
        if (adInfo != null && !TextUtils.isEmpty(adInfo.getMarketUrl())) {
            type = 2;
        }
        return new DefaultDownloadCallback.Builder().setLinkMode(mode).setDownloadMode(type).setAutoOpen(true).setNeedConfirm(false).setAdInfo(adInfo);
    }

    public static DefaultActionCallback.Builder buildEventConfig(AdInfo adInfo, String tag) {
        // tag fills both provider and region; the five labels are fixed decoded strings, reporting
        // is on and click reporting is off.
        return new DefaultActionCallback.Builder().setProvider(tag).setRegion(tag).setClickLabel(decodeString("").intern()).setPauseLabel(decodeString("").intern()).setStartLabel(decodeString("").intern()).setInstallLabel(decodeString("").intern()).setContinueLabel(decodeString("").intern()).setReportEnabled(true).setReportClick(false);
    }

    /**
     * Per-index XOR with four constants selected by index modulo 4, like the decoders in the other
     * classes but with its own values.
     */
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 214618));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 1478312680));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 495190238));
                    break;
                default:
                    sb.append((char) (charArray[i] ^ (-1)));
                    break;
            }
        }
        return sb.toString();
    }
}
