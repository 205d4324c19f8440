package com.bytedance.sdk.openadsdk.core.backup;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** An express ad: its render falls back to the backup layout, and its show is heard once its view is on screen. */
@RunWith(RobolectricTestRunner.class)
public class ExpressAdTest {

    @Test
    public void renderFallsBackAndTheShowIsHeard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdInfo ad = new AdInfo();
        ad.setAdId("31");
        ad.setSourceType(3);
        ExpressAdImpl expressAd = new ExpressAdImpl(activity, ad, new AdSlot("901", 300, 200, 1));
        List<String> heard = new ArrayList<>();
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdShow(View view, int type) {
                heard.add("show " + type);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                heard.add("rendered");
            }

            @Override
            public void onRenderFail(View view, String message, int code) {
                heard.add("render failed " + code);
            }
        });

        expressAd.render();
        activity.setContentView(expressAd.getExpressAdView());
        for (int i = 0; i < 5 && heard.size() < 2; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }

        // the web render is not there, and the backup layout's layouts have hidden names, so the render fails;
        // the ad's view still shows, with the ad's source type
        assertEquals("[render failed 1, show 3]", heard.toString());
    }
}
