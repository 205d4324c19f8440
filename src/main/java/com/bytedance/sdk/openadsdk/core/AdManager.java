package com.bytedance.sdk.openadsdk.core;

import com.bytedance.sdk.openadsdk.callback.ResultCallback;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.image.ConfigManager;
import com.bytedance.sdk.openadsdk.utils.SdkUtils;
import com.umeng.download.pro.HttpResponse;
import com.umeng.download.pro.JsonRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads ads for the SDK's pages: it posts the page's request to the API server's {@code /ads} and reads the ads of the
 * answer's {@code ads} array.
 */
public class AdManager {

    public void loadAdList(JSONObject request, final ResultCallback callback) {
        new JsonRequest(1, SdkUtils.getApiUrl("/ads"), request, new HttpResponse.ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(HttpResponse<JSONObject> response) {
                JSONArray ads = response.result == null ? null : response.result.optJSONArray("ads");
                if (ads == null) {
                    callback.onResult(false, null);
                    return;
                }
                List<AdInfo> list = new ArrayList<>();
                for (int i = 0; i < ads.length(); i++) {
                    AdInfo ad = AdModelParser.parse(ads.optJSONObject(i));
                    if (ad != null) {
                        list.add(ad);
                    }
                }
                callback.onResult(true, list);
            }

            @Override
            public void onFailure(HttpResponse<JSONObject> response) {
                callback.onResult(false, null);
            }
        }).build(ConfigManager.getInstance(AppContext2.getContext()).getRequestQueue());
    }

    /** @return the ads as the JSON that they came in */
    public static JSONArray toJsonArray(List<AdInfo> ads) {
        JSONArray array = new JSONArray();
        for (AdInfo ad : ads) {
            array.put(ad.getRawJson());
        }
        return array;
    }
}
