/*
 * Extends the base click flow with a choice between a video-area click and a general click,
 * followed by a branch on the ad's source type. A touch first goes to an attached ExpressHandler
 * with event code 2. If none is set, a click on a video target of a qualifying template is
 * delegated to the base handler. Otherwise, when a context is available, the click builds click
 * info and then renders, updates downloads or reports according to getSourceType(). The listener
 * receives the source type, or -1 for unknown types, and draw video ads also notify their
 * DrawVideoListener.
 */
package com.bytedance.sdk.openadsdk.core.click;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.cache2.EventReporter;
import com.bytedance.sdk.openadsdk.core.AdRenderer;
import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.core.data.TextValue;
import com.bytedance.sdk.openadsdk.core.nativeexpress.NativeExpressView2;
import com.bytedance.sdk.openadsdk.core.video.nativevideo.NativeVideoTsView;
import com.bytedance.sdk.openadsdk.downloadnew.core.DownloadController;
import com.bytedance.sdk.openadsdk.downloadnew.helper.DownloadDrawCore;
import com.bytedance.sdk.openadsdk.utils.LogUtils;
import com.bytedance.sdk.openadsdk.utils.NetworkUtils;
import com.bytedance.sdk.openadsdk.utils.ResourceUtils;
import com.bytedance.sdk.openadsdk.utils.SdkUtils;

public class ClickHandler extends BaseClickHandler {
    /**
     * When false, the source-type branches still render or update downloads but skip the final
     * display report.
     */
    private boolean clickEnabled = true;
    private boolean endCardEnabled;
    private boolean drawAd;
    private TTDrawFeedAd.DrawVideoListener drawVideoListener;
    /**
     * Zero means not yet resolved; shouldUseVideoClick fills it lazily from the slot key, and it
     * resolves again on each click while it stays 0.
     */
    private int interactionType;

    public ClickHandler(Context context, AdInfo adModel, String codeId, int clickType) {
        super(context, adModel, codeId, clickType);
        this.drawAd = false;
        this.endCardEnabled = false;
    }

    public void setClickEnabled(boolean z) {
        this.clickEnabled = z;
    }

    public void setEndCardEnabled(boolean showEndCard) {
        this.endCardEnabled = showEndCard;
    }

    public void setDrawVideoListener(TTDrawFeedAd.DrawVideoListener listener) {
        this.drawVideoListener = listener;
    }

    /**
     * Always false here; it is one of the conditions in shouldUseVideoClick.
     */
    public boolean isFullScreen() {
        return false;
    }

    public void setDrawAd(boolean isDrawAd) {
        this.drawAd = isDrawAd;
    }

    /**
     * Always false here; like isFullScreen, it is only read by shouldUseVideoClick.
     */
    public boolean isMuted() {
        return false;
    }

    @Override // com.bytedance.sdk.openadsdk.core.click.TouchClickListener
    public void onTouchClick(View clickView, int viewWidth, int viewHeight, int screenY, int screenX) {
        // A false result means no ExpressHandler is set, so the super call below also skips its
        // own dispatch and runs the base flow.
        if (!dispatchEvent(2)) {
            // Draw ads never take the video route, even when a video target is found inside the
            // clicked view.
            if (shouldUseVideoClick() && hasVideoClickTarget(clickView) && !this.drawAd) {
                LogUtils.debug("", "");
                super.onTouchClick(clickView, viewWidth, viewHeight, screenY, screenX);
                return;
            }
            // Must precede rendering so a draw ad's DownloadDrawCore is marked ready before the
            // click is processed.
            updateDownloadState();
            LogUtils.debug("", "");
            if (this.context == null) {
                this.context = AppContext2.getContext();
            }
            if (this.context != null) {
                // The arguments fill the down-x, down-y, up-x and up-y slots of buildClickInfo in
                // the order received.
                this.clickInfo = buildClickInfo(viewWidth, viewHeight, screenY, screenX, this.downTime, this.upTime, this.downView == null ? null : this.downView.get(), this.upView == null ? null : this.upView.get());
                boolean render = true;
                // Kept in a variable because the default branch rewrites it to -1, and that value
                // goes to the listener.
                int sourceType = this.adModel.getSourceType();
                switch (sourceType) {
                    case 2:
                    case 3:
                        // An extra event, reported as successful, is sent first when a native ad
                        // is attached or the end card is enabled.
                        if (this.nativeAd != null || this.endCardEnabled) {
                            EventReporter.reportDisplayEvent(this.context, "", this.adModel, this.clickInfo, this.codeId, true, this.extraInfo);
                        }
                        // Set before rendering; these source types always render with the dynamic
                        // flag true.
                        AdRenderer.setPrepared(true);
                        render = AdRenderer.renderAd(this.context, this.adModel, this.adType, this.nativeAd, this.expressAd, SdkUtils.resolveAdTypeName(this.adType), this.downloadCore, true, this.extraInfo, this.downloadReady);
                        if (!this.clickEnabled) {
                            break;
                        } else {
                            EventReporter.reportDisplayEvent(this.context, "", this.adModel, this.clickInfo, this.codeId, render, this.extraInfo);
                            break;
                        }
                    case 4:
                        // Rendering happens only when some ad object exists, the ad is dynamic and
                        // its extracted text is non-empty. For example, with no native or express
                        // ad this falls to the download path, and a missing DownloadController
                        // leaves the click unreported.
                        if ((this.nativeAd == null && this.expressAd == null) || !this.adModel.isDynamic() || TextUtils.isEmpty(TextValue.extractValue(this.adModel))) {
                            DownloadController downloadController = this.downloadCore;
                            if (downloadController != null) {
                                // The report on this path always passes true, because no render
                                // result exists.
                                downloadController.updateState();
                                if (!this.clickEnabled) {
                                    break;
                                } else {
                                    EventReporter.reportDisplayEvent(this.context, "", this.adModel, this.clickInfo, this.codeId, true, this.extraInfo);
                                    break;
                                }
                            }
                        } else {
                            render = AdRenderer.renderAd(this.context, this.adModel, this.adType, this.nativeAd, this.expressAd, this.codeId, this.downloadCore, true, this.extraInfo, this.downloadReady);
                            if (!this.clickEnabled) {
                                break;
                            } else {
                                EventReporter.reportDisplayEvent(this.context, "", this.adModel, this.clickInfo, this.codeId, render, this.extraInfo);
                                break;
                            }
                        }
                        break;
                    case 5:
                        // A non-empty resolved name triggers an extra event reported under that
                        // name, ahead of the event under codeId.
                        String resolvedType = resolveEventName(this.codeId);
                        if (!TextUtils.isEmpty(resolvedType)) {
                            EventReporter.reportDisplayEvent(this.context, "", this.adModel, this.clickInfo, resolvedType, true, this.extraInfo);
                        }
                        // Whether the ad's description matches the clicked view's context becomes
                        // the result flag of the report.
                        boolean matched = SdkUtils.isDescMatched(clickView.getContext(), this.adModel.getDesc());
                        EventReporter.reportDisplayEvent(this.context, "", this.adModel, this.clickInfo, this.codeId, matched, this.extraInfo);
                        break;
                    default:
                        // Unknown source types reach the listener as -1.
                        sourceType = -1;
                        break;
                }
                if (this.clickListener != null) {
                    this.clickListener.onItemClick(clickView, sourceType);
                }
                // Fires in addition to the generic listener for draw video ads.
                if (SdkUtils.isDrawVideoAd(this.adModel) && this.drawVideoListener != null) {
                    this.drawVideoListener.onClick();
                }
            }
        }
    }

    // Checks the current network against the strategy configured for the ad's slot
    protected boolean shouldBlockClick() {
        boolean isWifi;
        // Returns true when there is no ad model.
        if (this.adModel == null) {
            return true;
        }
        int platformId = SdkUtils.getPlatformCode(this.adModel.getSlotKey());
        // The platform code from the slot key selects a strategy value from the ad config manager.
        int strategy = AppContext2.getAdConfigManager().getCodeBValue(platformId);
        // Strategy 1 requires Wi-Fi; strategy 2 accepts a mobile network or Wi-Fi, so a device
        // with neither gets false; strategy 3 always gives false; any other value gives true.
        switch (strategy) {
            case 1:
                isWifi = NetworkUtils.isWifi(this.context);
                break;
            case 2:
                if (!NetworkUtils.isMobileNetwork(this.context)) {
                    if (!NetworkUtils.isWifi(this.context)) {
                        isWifi = false;
                        break;
                    } else {
                        isWifi = true;
                        break;
                    }
                } else {
                    isWifi = true;
                    break;
                }
            case 3:
                isWifi = false;
                break;
            default:
                isWifi = true;
                break;
        }
        return isWifi;
    }

    /**
     * Maps a code to an event name in two steps: the hash picks a candidate, an equals check
     * confirms it and sets an index, and the index selects the returned name; anything unmatched
     * takes the default branch.
     */
    private String resolveEventName(String code) {
        char c;
        switch (code.hashCode()) {
            case -1695837674:
                if (code.equals("")) {
                    c = 2;
                    break;
                }
                c = 65535;
                break;
            case -712491894:
                if (code.equals("")) {
                    c = 0;
                    break;
                }
                c = 65535;
                break;
            case 174971131:
                if (code.equals("")) {
                    c = 5;
                    break;
                }
                c = 65535;
                break;
            case 1844104722:
                if (code.equals("")) {
                    c = 4;
                    break;
                }
                c = 65535;
                break;
            case 1912999166:
                if (code.equals("")) {
                    c = 1;
                    break;
                }
                c = 65535;
                break;
            case 2091589896:
                if (code.equals("")) {
                    c = 3;
                    break;
                }
                c = 65535;
                break;
            default:
                c = 65535;
                break;
        }
        switch (c) {
            case 0:
            case 1:
                return "";
            case 2:
                return "";
            case 3:
                return "";
            case 4:
                return "";
            case 5:
                return "";
            default:
                return "";
        }
    }

    /**
     * Searches the view and its descendants depth-first and stops at the first video view or view
     * whose id matches one of the resource ids looked up by name.
     */
    private boolean hasVideoClickTarget(View view) {
        if (view == null) {
            return false;
        }
        if (view instanceof NativeVideoTsView) {
            LogUtils.info("", "");
            return true;
        } else if (view.getId() == ResourceUtils.getId(this.context, "") || view.getId() == ResourceUtils.getId(this.context, "") || view.getId() == ResourceUtils.getId(this.context, "") || view.getId() == ResourceUtils.getId(this.context, "") || view.getId() == ResourceUtils.getId(this.context, "")) {
            LogUtils.info("", "");
            return true;
        } else if (view.getId() == ResourceUtils.getId(this.context, "") || view.getId() == ResourceUtils.getId(this.context, "")) {
            LogUtils.info("", "");
            return true;
        } else {
            if (view instanceof ViewGroup) {
                // Only ViewGroups are descended into; a leaf that matched nothing returns false.
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View child = ((ViewGroup) view).getChildAt(i);
                    if (hasVideoClickTarget(child)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private void updateDownloadState() {
        // Applies only to draw ads whose controller is a DownloadDrawCore; every other case leaves
        // the state unchanged.
        if (this.drawAd && this.downloadCore != null) {
            DownloadController downloadController = this.downloadCore;
            if (downloadController instanceof DownloadDrawCore) {
                ((DownloadDrawCore) downloadController).setDownloadReady(true);
            }
        }
    }

    private boolean shouldUseVideoClick() {
        if (this.adModel == null) {
            return false;
        }
        // Express-rendered handlers and non-special templates never use the video click route.
        if (isNativeExpress()) {
            return false;
        }
        if (!AdInfo.isSpecialTemplate(this.adModel)) {
            return false;
        }
        if (this.interactionType == 0) {
            this.interactionType = SdkUtils.getSlotType(this.adModel.getSlotKey());
        }
        LogUtils.debug("", "" + !isFullScreen() + "" + shouldBlockClick() + "" + !isMuted());
        // For interaction type 5 with auto-play, the network check passing, and neither full
        // screen nor muted, this returns false. Every other case returns true for types 1, 2 or 5.
        // For example, type 1 always returns true and type 3 always returns false.
        if (this.interactionType != 5 || !isAutoPlayVideo() || !shouldBlockClick() || isFullScreen() || isMuted()) {
            return this.interactionType == 1 || this.interactionType == 2 || this.interactionType == 5;
        }
        return false;
    }

    private boolean isNativeExpress() {
        // True only when this handler object is itself a NativeExpressView2.
        return this instanceof NativeExpressView2;
    }

    private boolean isAutoPlayVideo() {
        // Counts as auto-play only for action type 1 on a special template.
        return this.adModel != null && this.adModel.getActionType() == 1 && AdInfo.isSpecialTemplate(this.adModel);
    }
}
