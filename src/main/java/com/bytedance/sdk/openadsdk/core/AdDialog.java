package com.bytedance.sdk.openadsdk.core;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** The dialog that an interstitial express ad shows in: the ad's container with a close and a dislike button. */
public class AdDialog extends Dialog {

    /** Hears the dialog's buttons, and takes its views once they are made. */
    public interface DialogCallback {
        void onCloseClick(View view);

        void onDislikeClick(View view);

        void onViewsCreated(ImageView closeView, ImageView dislikeView, FrameLayout container);
    }

    public AdDialog(Activity activity) {
        super(activity);
    }

    /** Lays the dialog out: the container, the close button at the top right and the dislike button at the top left. */
    public void init(boolean cancelable, DialogCallback callback) {
        setCancelable(cancelable);
        FrameLayout root = new FrameLayout(getContext());
        FrameLayout container = new FrameLayout(getContext());
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView close = button(android.R.drawable.ic_menu_close_clear_cancel);
        ImageView dislike = button(android.R.drawable.ic_menu_more);
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        root.addView(dislike, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        close.setOnClickListener(callback::onCloseClick);
        dislike.setOnClickListener(callback::onDislikeClick);
        setContentView(root);
        callback.onViewsCreated(close, dislike, container);
    }

    private ImageView button(int icon) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(icon);
        button.setBackgroundColor(Color.argb(96, 0, 0, 0));
        return button;
    }
}
