package com.bytedance.sdk.openadsdk.core.nativeexpress;

import android.content.Context;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.core.click.ClickHandler;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.core.data.DisplayConfig2;
import com.bytedance.sdk.openadsdk.dislike.DislikeController;

/**
 * The view of an express ad. Its web render of the ad's template is a plain stand-in, not rebuilt: the web render
 * always fails, so the view shows the backup layout that its BackupListener gives, and tells the interaction
 * listener whether that rendered. Clicks on the backup layout come back through dispatchEvent.
 */
public class NativeExpressView extends FrameLayout {

    /** The code with which the stand-in's web render fails. */
    public static final int WEB_RENDER_UNAVAILABLE = 1;

    protected final AdInfo adInfo;
    protected final AdSlot adSlot;
    protected final String tag;
    private BackupListener backupListener;
    private boolean usingBackup;
    private ExpressClickListener clickListener;
    private ExpressClickCreativeListener clickCreativeListener;
    private TTNativeExpressAd.ExpressAdInteractionListener interactionListener;
    private DislikeController dislike;
    private TTDislikeDialogAbstract outerDislike;

    public NativeExpressView(Context context, AdInfo adInfo, AdSlot adSlot, String tag) {
        super(context);
        this.adInfo = adInfo;
        this.adSlot = adSlot;
        this.tag = tag;
    }

    public void setBackupListener(BackupListener backupListener) {
        this.backupListener = backupListener;
    }

    /** Readies the view for its backup layout: the stand-in has no web content to take away. */
    public void prepareBackup() {
    }

    public boolean isUsingBackup() {
        return usingBackup;
    }

    /** Renders the ad: the web render fails, so the backup layout shows if it can. */
    public void render() {
        usingBackup = backupListener != null && backupListener.showBackup(this, WEB_RENDER_UNAVAILABLE);
        if (interactionListener == null) {
            return;
        }
        if (usingBackup) {
            interactionListener.onRenderSuccess(this, getExpectExpressWidth(), getExpectExpressHeight());
        } else {
            interactionListener.onRenderFail(this, "web render unavailable", WEB_RENDER_UNAVAILABLE);
        }
    }

    /** A click on the backup layout: type 2 is the creative button's, any other the ad's. */
    public void dispatchEvent(int type, DisplayConfig2 touch) {
        ClickHandler handler = type == 2 ? clickCreativeListener : clickListener;
        if (handler != null && touch != null) {
            handler.onTouchClick(this, touch.displayWidth, touch.displayHeight, touch.format, touch.quality);
        }
    }

    /** The ad showed on screen. */
    public void handleAdShow() {
    }

    /** The ad's view became visible. */
    public void onVisible() {
    }

    /** @return the width that the host asked for, in dp; 0 when it gave none */
    public int getExpectExpressWidth() {
        return adSlot == null ? 0 : adSlot.getImageWidth();
    }

    /** @return the height that the host asked for, in dp; 0 when it gave none */
    public int getExpectExpressHeight() {
        return adSlot == null ? 0 : adSlot.getImageHeight();
    }

    public void setClickListener(ExpressClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public ExpressClickListener getClickListener() {
        return clickListener;
    }

    public void setClickCreativeListener(ExpressClickCreativeListener clickCreativeListener) {
        this.clickCreativeListener = clickCreativeListener;
    }

    public ExpressClickCreativeListener getClickCreativeListener() {
        return clickCreativeListener;
    }

    public void setExpressInteractionListener(TTNativeExpressAd.ExpressAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public void setDislike(DislikeController dislike) {
        this.dislike = dislike;
    }

    public void setOuterDislike(TTDislikeDialogAbstract outerDislike) {
        this.outerDislike = outerDislike;
    }

    public void setVideoAdListener(TTNativeExpressAd.ExpressVideoAdListener listener) {
    }

    public void destroy() {
        removeAllViews();
        backupListener = null;
        interactionListener = null;
    }
}
