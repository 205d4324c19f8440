package com.bytedance.sdk.openadsdk.core;

import com.bytedance.sdk.openadsdk.core.data.AdInfo;

import org.json.JSONObject;

/** Reads an ad back from the JSON that the SDK keeps of it. */
public final class AdModelParser {

    private AdModelParser() {
    }

    /** @return the ad with its ids and its app as the JSON gives them, or null without JSON */
    public static AdInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        AdInfo info = new AdInfo();
        info.setRawJson(json);
        info.parseBasicInfo(json);
        return info;
    }
}
