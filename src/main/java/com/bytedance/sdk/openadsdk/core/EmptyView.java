package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * An empty view inside an ad's view that tells when the ad shows: once it checks for the show, the first time the ad's
 * view is on screen it calls onShow; it also passes on its window's focus and its attach and detach.
 */
public class EmptyView extends View {

    /** Hears the ad's view show, its window's focus, and its attach and detach. */
    public interface Callback {
        void onShow(View view);

        void onFocusChanged(boolean hasFocus);

        void onAttached();

        void onDetached();
    }

    private static final long CHECK_INTERVAL_MS = 1000;

    private final View adView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;
    private boolean needCheckingShow;
    private boolean shown;

    private final Runnable checkShow = new Runnable() {
        @Override
        public void run() {
            if (!needCheckingShow || shown) {
                return;
            }
            if (adView.isShown() && adView.getGlobalVisibleRect(new Rect())) {
                shown = true;
                if (callback != null) {
                    callback.onShow(adView);
                }
            } else {
                handler.postDelayed(this, CHECK_INTERVAL_MS);
            }
        }
    };

    public EmptyView(Context context, View adView) {
        super(context);
        this.adView = adView;
        setLayoutParams(new ViewGroup.LayoutParams(0, 0));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Starts or stops checking whether the ad's view is on screen. */
    public void setNeedCheckingShow(boolean needCheckingShow) {
        this.needCheckingShow = needCheckingShow;
        handler.removeCallbacks(checkShow);
        if (needCheckingShow && isAttachedToWindow()) {
            handler.post(checkShow);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (callback != null) {
            callback.onAttached();
        }
        if (needCheckingShow) {
            handler.post(checkShow);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(checkShow);
        if (callback != null) {
            callback.onDetached();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (callback != null) {
            callback.onFocusChanged(hasWindowFocus);
        }
    }
}
