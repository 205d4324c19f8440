package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.multipro.model.VideoModel;

import java.util.List;
import java.util.Map;

/** An express ad: the SDK renders it into a view of the size that the host asked for. */
public interface TTNativeExpressAd {

    /** Hears an express ad render and show. */
    interface ExpressAdInteractionListener {
        void onAdShow(View view, int type);

        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, String message, int code);
    }

    /** Hears an interstitial express ad, which also closes. */
    interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    /** Hears an express video ad's video. */
    interface ExpressVideoAdListener {
    }

    /** @return the ad's interaction type (its source type), or -1 */
    int getInteractionType();

    /** @return the ad's image mode (its template type), or -1 */
    int getImageMode();

    void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback);

    void setDislikeDialog(TTDislikeDialogAbstract dialog);

    void setDownloadListener(TTAppDownloadListener listener);

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    void setExpressInteractionListener(AdInteractionListener listener);

    void setVideoAdListener(ExpressVideoAdListener listener);

    /** Renders the ad; its listener hears whether it rendered. */
    void render();

    View getExpressAdView();

    void showInteractionExpressAd(Activity activity);

    Map<String, Object> getMediaExtraInfo();

    List<FilterWord> getFilterWords();

    VideoModel getVideoModel();

    void destroy();
}
