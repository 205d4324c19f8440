package com.bytedance.sdk.openadsdk.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.dislike.DislikeController;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The SDK's own activity for its dialogs when the ad has no activity to show them in: the dislike dialog. */
public class TTDelegateActivity extends Activity {

    private static final String EXTRA_AD_ID = "ad_id";
    private static final Map<String, AdInfo> ads = new ConcurrentHashMap<>();

    /** Shows the dislike dialog of the ad in the SDK's activity. */
    public static void showDislike(AdInfo adInfo) {
        if (adInfo == null) {
            return;
        }
        Context context = AppContext2.getContext();
        ads.put(adInfo.getAdId(), adInfo);
        context.startActivity(new Intent(context, TTDelegateActivity.class).putExtra(EXTRA_AD_ID, adInfo.getAdId())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String adId = getIntent().getStringExtra(EXTRA_AD_ID);
        AdInfo adInfo = adId == null ? null : ads.remove(adId);
        if (adInfo == null) {
            finish();
            return;
        }
        new DislikeController(this, adInfo).showDislikeDialog();
    }
}
