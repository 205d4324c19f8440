/*
 * Turns the chosen filter words into one JSON body, holding the ad's id and an array of id/name
 * objects in list order. It then hands the body to SdkUtils.postToApi. The single instance keeps
 * no state between calls.
 */
package com.bytedance.sdk.openadsdk.dislike;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.utils.SdkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** Sends the reasons that the user gave for disliking an ad to the SDK's API server ({@code /dislike}). */
public final class DislikeManager {

    private static final DislikeManager INSTANCE = new DislikeManager();

    private DislikeManager() {
    }

    public static DislikeManager getInstance() {
        return INSTANCE;
    }

    public void reportDislike(AdInfo adInfo, List<FilterWord> filterWords) {
        // A null ad, a null list or an empty list sends nothing.
        if (adInfo == null || filterWords == null || filterWords.isEmpty()) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            JSONArray words = new JSONArray();
            for (FilterWord word : filterWords) {
                words.put(new JSONObject().put("id", word.getId()).put("name", word.getName()));
            }
            body.put("ad_id", adInfo.getAdId()).put("filter_words", words);
        } catch (JSONException ignored) {
        }
        // This runs even after a JSONException, so the body posted then holds only what was put
        // before the failure.
        SdkUtils.postToApi("/dislike", body);
    }
}
