package com.bytedance.sdk.openadsdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.TouchDelegate;
import android.view.View;

import com.bytedance.sdk.openadsdk.core.AppContext2;

import org.json.JSONException;
import org.json.JSONObject;

/** The screen and app state that the SDK's reports and prompts go by. */
public final class ReportExtrasUtils {

    private ReportExtrasUtils() {
    }

    /** @return whether the app is in the foreground, where the SDK may prompt the user */
    public static boolean isEnabled() {
        Context context = AppContext2.getContext();
        if (context == null) {
            return false;
        }
        ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(state);
        return state.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /** Adds the screen's size and density to a report. */
    public static void appendExtras(JSONObject json) throws JSONException {
        Context context = AppContext2.getContext();
        if (json == null || context == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        json.put("screen_width", metrics.widthPixels);
        json.put("screen_height", metrics.heightPixels);
        json.put("density", metrics.density);
    }

    /** @return the view's position on the screen (x, y), or null without a view */
    public static int[] getViewLocation(View view) {
        if (view == null) {
            return null;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    /** @return the view's size (width, height), or null without a view */
    public static int[] getViewSize(View view) {
        return view == null ? null : new int[]{view.getWidth(), view.getHeight()};
    }

    /** @return the screen's size (width, height) in pixels */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static float dipToPx(Context context, float dip) {
        return dip * context.getResources().getDisplayMetrics().density;
    }

    public static int dipToPxInt(Context context, float dip) {
        return (int) (dipToPx(context, dip) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Sets the view's visibility; a missing view is left alone. */
    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** Widens the area that takes the view's touches by the given pixels on each side, once it is laid out. */
    public static void expandTouchArea(final View view, final int top, final int bottom, final int left, final int right) {
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        final View parent = (View) view.getParent();
        parent.post(() -> {
            Rect area = new Rect();
            view.getHitRect(area);
            area.top -= top;
            area.bottom += bottom;
            area.left -= left;
            area.right += right;
            parent.setTouchDelegate(new TouchDelegate(area, view));
        });
    }
}
