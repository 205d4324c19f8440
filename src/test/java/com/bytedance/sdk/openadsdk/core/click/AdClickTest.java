package com.bytedance.sdk.openadsdk.core.click;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.core.data.DeepLink;
import com.bytedance.sdk.openadsdk.downloadnew.helper.AppDownloadHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A click on an ad's view: ClickHandler opens the landing page or starts the download by the ad's type. */
@RunWith(RobolectricTestRunner.class)
public class AdClickTest {

    private static void tap(View view, ClickHandler handler) {
        view.setOnTouchListener(handler);
        view.setOnClickListener(handler);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 12, 21, 0));
        // a detached view keeps the click that its touch posts; the tap's click goes on at once
        view.performClick();
    }

    /** Makes an app of the device take the URL. */
    private static void handled(Activity activity, String url) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.example.handler";
        handler.activityInfo.name = "Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                handler);
    }

    @Test
    public void clickOpensTheLandingPageOrStartsTheDownloadByTheAdsType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        handled(activity, "https://landing.test/ad");

        AdInfo landing = new AdInfo();
        landing.setAdId("21");
        landing.setSourceType(3);
        landing.setLandingUrl("https://landing.test/ad");
        View view = new View(activity);
        tap(view, new ClickHandler(activity, landing, "feed", 5));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("https://landing.test/ad", opened.getDataString());

        // a video template (5) asks the slot's click policy first, under the slot's numeric code
        landing.setTemplateType(5);
        tap(view, new ClickHandler(activity, landing, "feed", 5));
        assertEquals("https://landing.test/ad", shadowOf(activity).getNextStartedActivity().getDataString());

        // a download ad goes to its download controller, whose ad asks for a confirmation first
        AdInfo download = new AdInfo();
        download.setAdId("22");
        download.setSourceType(4);
        ClickHandler handler = new ClickHandler(activity, download, "feed", 5);
        handler.setDownloadCore(new AppDownloadHandler(activity, "http://downloads.test/app.apk", download, "feed"));
        tap(view, handler);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void slightMoveOfAHeldTapIsNoDrag() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        ClickHandler handler = new ClickHandler(activity, new AdInfo(), "feed", 5);
        view.setOnTouchListener(handler);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 400, 0));
        Thread.sleep(250);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 250, MotionEvent.ACTION_MOVE, 301, 401, 0));
        // held past 200 ms but moved less than the touch slop: 2, where a drag would be 1
        assertEquals(2, handler.touchRecords.get(MotionEvent.ACTION_MOVE).action);
    }

    @Test
    public void deepLinkOpensTheAppAndAFailedOneFallsBackToItsUrl() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        handled(activity, "game://open");
        handled(activity, "https://fallback.test/");
        AdInfo ad = new AdInfo();
        ad.setAdId("23");
        ad.setSourceType(3);
        ad.setLandingUrl("https://landing.test/ad");
        DeepLink deepLink = new DeepLink();
        deepLink.setOpenUrl("game://open");
        deepLink.setFallbackUrl("https://fallback.test/");
        deepLink.setFallbackType(1);
        ad.setDeepLink(deepLink);
        View view = new View(activity);

        tap(view, new ClickHandler(activity, ad, "feed", 5));
        assertEquals("game://open", shadowOf(activity).getNextStartedActivity().getDataString());

        // an app that is not there: the fallback URL of fallback type 1, not the landing page
        deepLink.setOpenUrl("missing://open");
        tap(view, new ClickHandler(activity, ad, "feed", 5));
        assertEquals("https://fallback.test/", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
