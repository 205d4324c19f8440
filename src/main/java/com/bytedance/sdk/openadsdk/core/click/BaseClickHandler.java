/*
 * Turns a finished touch on an ad view into a click: the gesture data gathered by
 * TouchClickListener (raw coordinates, times, touch records) goes either into a DisplayConfig2 for
 * an attached ExpressHandler or into a DisplayConfig for rendering and reporting. When an
 * ExpressHandler is set, onTouchClick hands the event to it and does nothing more. Otherwise it
 * builds click info, notifies the ClickListener, asks AdRenderer to render and reports through
 * EventReporter. The setters should run before a touch arrives, because each click reads the
 * views, ad objects, download controller and extras held in these fields.
 */
package com.bytedance.sdk.openadsdk.core.click;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.cache2.EventReporter;
import com.bytedance.sdk.openadsdk.core.AdRenderer;
import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.SdkConfig;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.core.data.DisplayConfig;
import com.bytedance.sdk.openadsdk.core.data.DisplayConfig2;
import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressHandler;
import com.bytedance.sdk.openadsdk.core.video.nativevideo.NativeVideoListener;
import com.bytedance.sdk.openadsdk.downloadnew.core.DownloadController;
import com.bytedance.sdk.openadsdk.utils.ReportExtrasUtils;
import com.bytedance.sdk.openadsdk.utils.SdkUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BaseClickHandler extends TouchClickListener {
    protected DisplayConfig clickInfo;
    protected ClickListener clickListener;
    /**
     * Passed to AdRenderer when the ad is dynamic, and used as the code in every reported event.
     */
    protected final String codeId;
    protected Context context;
    protected DownloadController downloadCore;
    protected TTNativeExpressAd expressAd;
    protected ExpressHandler expressHandler;
    protected TTNativeAd nativeAd;
    protected final AdInfo adModel;
    protected Map<String, Object> extraInfo;
    /**
     * Holds the constructor's clickType argument; it is used as the ad type for rendering and for
     * resolving the type name.
     */
    protected final int adType;

    protected boolean interceptDisabled = false;
    /**
     * Passed straight through to AdRenderer.renderAd on every click.
     */
    protected boolean downloadReady = false;

    public interface ClickListener {
        void onItemClick(View clickView, int eventCode);
    }

    /**
     * Held weakly so the handler does not keep detached views alive; get() can return null once a
     * view is collected, so readers must tolerate null.
     */
    protected WeakReference<View> downView;
    protected WeakReference<View> upView;
    protected NativeVideoListener videoView;

    /**
     * Returns false only when no ExpressHandler is attached, and callers then run their own click
     * flow; a true result means the express handler owns the event.
     */
    protected boolean dispatchEvent(int clickType) {
        if (this.expressHandler == null) {
            return false;
        }
        // Both arrays stay {0, 0} when no up view was set, so the builder always gets four
        // numbers.
        int[] upViewLocation = new int[2];
        int[] upViewSize = new int[2];
        if (this.upView != null) {
            upViewLocation = ReportExtrasUtils.getViewLocation(this.upView.get());
            upViewSize = ReportExtrasUtils.getViewSize(this.upView.get());
        }
        // The builder slots carry the raw down and up coordinates, the down and up times, and the
        // up view's location and size, in that order.
        this.expressHandler.handleEvent(clickType, new DisplayConfig2.Builder().setMinSize(this.downRawX).setMaxSize(this.downRawY).setFormat(this.upRawX).setQuality(this.upRawY).setExpireTime(this.downTime).setCreationTime(this.upTime).setAutoPlay(upViewLocation[0]).setLoopCount(upViewLocation[1]).setBufferSize(upViewSize[0]).setTimeout(upViewSize[1]).build());
        return true;
    }

    @Override // com.bytedance.sdk.openadsdk.core.click.TouchClickListener
    public void onTouchClick(View view, int downX, int downY, int upX, int upY) {
        // Event code 1 marks a plain click here; ClickHandler sends 2 for its own clicks.
        if (!dispatchEvent(1)) {
            if (this.context == null) {
                // Falls back to the application context when none was supplied; with no context at
                // all the click is dropped silently.
                this.context = AppContext2.getContext();
            }
            if (this.context != null) {
                // Must run before the listener and renderer, since the report below sends the
                // clickInfo stored here.
                this.clickInfo = buildClickInfo(downX, downY, upX, upY, this.downTime, this.upTime, this.downView == null ? null : this.downView.get(), this.upView == null ? null : this.upView.get());
                if (this.clickListener != null) {
                    // The base handler always passes -1 as the event code, unlike ClickHandler,
                    // which passes the source type.
                    this.clickListener.onItemClick(view, -1);
                }
                boolean dynamic = this.adModel.isDynamic();
                // Dynamic ads are rendered under codeId; other ads get a name resolved from
                // adType.
                boolean render = AdRenderer.renderAd(this.context, this.adModel, this.adType, this.nativeAd, this.expressAd, dynamic ? this.codeId : SdkUtils.resolveAdTypeName(this.adType), this.downloadCore, dynamic, this.extraInfo, this.downloadReady);
                // The display event is skipped only when rendering failed and the ad's rule type
                // is 2; in every other case it is reported with the render result.
                if (render || this.adModel == null || this.adModel.getRule() == null || this.adModel.getRule().getType() != 2) {
                    EventReporter.reportDisplayEvent(this.context, "", this.adModel, this.clickInfo, this.codeId, render, this.extraInfo);
                }
            }
        }
    }

    public BaseClickHandler(Context context, AdInfo adModel, String codeId, int clickType) {
        this.context = context;
        this.adModel = adModel;
        this.codeId = codeId;
        this.adType = clickType;
        // Starts with an empty map so setExtras can merge into it.
        this.extraInfo = new HashMap();
    }

    protected DisplayConfig buildClickInfo(int downX, int downY, int upX, int upY, long downTime, long upTime, View downView, View upView) {
        // Position is 1 in full-display mode and 2 otherwise; tool type, device id, source and
        // touch records come from fields inherited from TouchClickListener.
        return new DisplayConfig.Builder().setGravity(downX).setHeight(downY).setWidth(upX).setLayoutType(upY).setEndTime(downTime).setStartTime(upTime).setPaddingPair(ReportExtrasUtils.getViewLocation(downView)).setOffsetPair(ReportExtrasUtils.getViewLocation(upView)).setMarginPair(ReportExtrasUtils.getViewSize(downView)).setSizePair(ReportExtrasUtils.getViewSize(upView)).setMaxLines(this.toolType).setClickMode(this.deviceId).setSceneType(this.source).setItemMap(this.touchRecords).setPosition(SdkConfig.getInstance().isFullDisplay() ? 1 : 2).build();
    }

    public void setExtras(Map<String, Object> extra) {
        // With no map yet, the caller's map is adopted as is, so later changes to it are seen
        // here; otherwise its entries are merged in and duplicate keys take the new values.
        if (this.extraInfo == null) {
            this.extraInfo = extra;
            return;
        }
        Map<String, Object> map = this.extraInfo;
        map.putAll(extra);
    }

    public void setDownloadCore(DownloadController downloadCore) {
        this.downloadCore = downloadCore;
    }

    public void setExpressHandler(ExpressHandler expressHandler) {
        this.expressHandler = expressHandler;
    }

    public void setUpView(View upView) {
        this.upView = new WeakReference<>(upView);
    }

    public void setDownView(View downView) {
        this.downView = new WeakReference<>(downView);
    }

    public void setExpressAd(TTNativeExpressAd expressAd) {
        this.expressAd = expressAd;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setVideoView(NativeVideoListener videoView) {
        this.videoView = videoView;
    }

    public void setNativeAd(TTNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setInterceptDisabled(boolean interceptDisabled) {
        this.interceptDisabled = interceptDisabled;
    }

    public void setDownloadReady(boolean downloadReady) {
        this.downloadReady = downloadReady;
    }
}
