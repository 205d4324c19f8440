package com.bytedance.sdk.openadsdk.core.nativeexpress;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.core.click.TouchClickListener;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.core.data.DisplayConfig2;
import com.bytedance.sdk.openadsdk.core.video.nativevideo.NativeVideoTsView;

/**
 * The native layout that an express ad shows when its web render fails: it holds the ad and its size, and hands the
 * clicks on its parts, with their touch, to its subclass's forwardEvent.
 */
public abstract class BackupView extends FrameLayout {

    protected Context context;
    protected AdInfo adInfo;
    protected AdSlot adSlot;
    protected String adTag;
    protected int width;
    protected int height;

    public BackupView(Context context) {
        super(context);
        this.context = context;
    }

    /** Hands a click with its touch on to the express view: type 2 for the creative button, 1 for the ad. */
    protected abstract void forwardEvent(int type, DisplayConfig2 touch);

    /** Takes the slot that the layout shows for: the ad's own when none is given. */
    protected void applyAdSlot(AdSlot slot) {
        adSlot = slot != null ? slot : adInfo == null ? null : adInfo.getAdSlot();
    }

    protected String getTitle() {
        return adInfo == null ? "" : adInfo.getTitle();
    }

    protected String getDescription() {
        if (adInfo == null) {
            return "";
        }
        return TextUtils.isEmpty(adInfo.getDesc()) ? adInfo.getTitle() : adInfo.getDesc();
    }

    /** @return the view for the ad's video */
    protected View getVideoView() {
        return new NativeVideoTsView(context);
    }

    /** A click on the call to action: it goes on as a creative click. */
    protected void onActionClick() {
        forwardEvent(2, new DisplayConfig2.Builder().setCreationTime(System.currentTimeMillis()).build());
    }

    /** Makes a click on the view a click on the ad, or on its creative button, with the click's touch. */
    protected void bindClickTarget(View view, final boolean creative) {
        if (view == null) {
            return;
        }
        TouchClickListener listener = new TouchClickListener() {
            @Override
            protected void onTouchClick(View v, int downX, int downY, int upX, int upY) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                forwardEvent(creative ? 2 : 1, new DisplayConfig2.Builder().setMinSize(downX).setMaxSize(downY)
                        .setFormat(upX).setQuality(upY).setExpireTime(downTime).setCreationTime(upTime)
                        .setAutoPlay(location[0]).setLoopCount(location[1]).setBufferSize(v.getWidth())
                        .setTimeout(v.getHeight()).build());
            }
        };
        view.setOnTouchListener(listener);
        view.setOnClickListener(listener);
    }

    /** Makes a click on the video's container a click on the ad. */
    protected void bindVideoContainer(View container) {
        bindClickTarget(container, false);
    }
}
