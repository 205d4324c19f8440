package com.bytedance.sdk.openadsdk.downloadnew.helper.model;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.SdkConfig;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.core.data.EventStats;
import com.bytedance.sdk.openadsdk.multipro.MultiProcessUtils;
import com.umeng.download.pro.ob;
import com.umeng.download.pro.oi;
import com.umeng.download.pro.oj;
import com.umeng.download.pro.ok;

import org.json.JSONObject;

public class RequestBuilders {
    public static ok.a buildModel(String url, String tag, AdInfo adInfo, JSONObject extra) {
        if (adInfo == null) {
            return new ok.a();
        }
        if (TextUtils.isEmpty(url)) {
            return new ok.a();
        }
        JSONObject json = new JSONObject();
        try {
            AdDownloadInfo info = AdDownloadInfo.create().setTag(tag).setExtra(extra).setAdInfo(adInfo);
            json.put(decodeString("").intern(), info.toJson());
        } catch (Exception e) {
        }
        ok.a builder = new ok.a().a(Long.valueOf(adInfo.getId()).longValue()).c(adInfo.getIcon() == null ? null : adInfo.getIcon().getUrl()).b(SdkConfig.getInstance().isEnabled()).d(!SdkConfig.getInstance().isEnabled()).a(adInfo.getExtra()).a(json).d(url).a(true);
        if (MultiProcessUtils.isMultiProcess()) {
            builder.c(true);
        }
        if (adInfo.getDeepLink() != null) {
            ob session = new ob();
            session.a(Long.valueOf(adInfo.getId()).longValue());
            session.b(adInfo.getDeepLink().getOpenUrl());
            session.c(adInfo.getSource());
            if (adInfo.getDeepLink().getFallbackType() != 2 || AdInfo.supportsFallback(adInfo)) {
                if (adInfo.getDeepLink().getFallbackType() == 1) {
                    session.a(adInfo.getDeepLink().getFallbackUrl());
                } else {
                    session.a(adInfo.getTargetUrl());
                }
            }
            builder.a(session);
        }
        return builder;
    }

    public static ok.a buildModel(String tag, AdInfo adInfo, JSONObject extra) {
        if (adInfo == null) {
            return new ok.a();
        }
        JSONObject json = new JSONObject();
        try {
            AdDownloadInfo info = AdDownloadInfo.create().setTag(tag).setExtra(extra).setAdInfo(adInfo);
            json.put(decodeString("").intern(), info.toJson());
        } catch (Exception e) {
        }
        ok.a builder = new ok.a().a(Long.valueOf(adInfo.getId()).longValue()).c(adInfo.getIcon() == null ? null : adInfo.getIcon().getUrl()).b(SdkConfig.getInstance().isEnabled()).d(!SdkConfig.getInstance().isEnabled()).a(adInfo.getExtra()).a(json).a(true);
        EventStats eventStats = adInfo.getEventStats();
        if (eventStats != null) {
            builder.d(eventStats.getUrl()).e(eventStats.getTitle()).b(eventStats.getPackageName());
        }
        if (MultiProcessUtils.isMultiProcess()) {
            builder.c(true);
        }
        if (adInfo.getDeepLink() != null) {
            ob session = new ob();
            session.a(Long.valueOf(adInfo.getId()).longValue());
            session.b(adInfo.getDeepLink().getOpenUrl());
            session.c(adInfo.getSource());
            if (adInfo.getDeepLink().getFallbackType() != 2 || AdInfo.supportsFallback(adInfo)) {
                if (adInfo.getDeepLink().getFallbackType() == 1) {
                    session.a(adInfo.getDeepLink().getFallbackUrl());
                } else {
                    session.a(adInfo.getTargetUrl());
                }
            }
            builder.a(session);
        }
        return builder;
    }

    public static oi.a buildController(AdInfo adInfo) {
        int mode = adInfo == null ? 1 : adInfo.getInteractionMode();
        int type = adInfo == null ? 0 : adInfo.getDownloadType();
        if (adInfo != null && !TextUtils.isEmpty(adInfo.getMarketUrl())) {
            type = 2;
        }
        return new oi.a().a(mode).b(type).a(true).b(false).a(adInfo);
    }

    public static oj.a buildEventConfig(AdInfo adInfo, String tag) {
        return new oj.a().a(tag).b(tag).c(decodeString("").intern()).e(decodeString("").intern()).d(decodeString("").intern()).h(decodeString("").intern()).f(decodeString("").intern()).a(true).c(false);
    }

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
