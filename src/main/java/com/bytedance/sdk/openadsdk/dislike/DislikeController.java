/*
 * Builds a list dialog from the ad's filter words. When the user picks one, only that word is
 * reported through DislikeManager before the callback hears its index and name. Cancelling only
 * tells the callback. Both listeners read the callback field when they fire, so a callback set
 * after showDislikeDialog but before the user acts still hears the result.
 */
package com.bytedance.sdk.openadsdk.dislike;

import android.app.Activity;
import android.app.AlertDialog;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;

import java.util.Collections;
import java.util.List;

/** Asks the user why an ad is disliked, from the ad's filter words, and reports the chosen one. */
public class DislikeController {

    private final Activity activity;
    private final AdInfo adInfo;
    private TTAdDislike.DislikeInteractionCallback callback;
    private boolean interactionAd;

    public DislikeController(Activity activity, AdInfo adInfo) {
        this.activity = activity;
        this.adInfo = adInfo;
    }

    /** Marks the dislike of an interstitial ad. */
    public void setIsInteractionAd() {
        interactionAd = true;
    }

    public void setDislikeInteractionCallback(TTAdDislike.DislikeInteractionCallback callback) {
        this.callback = callback;
    }

    public void showDislikeDialog() {
        // A null ad gives an empty list, so the dialog still opens, with no items.
        final List<FilterWord> words = adInfo == null ? Collections.<FilterWord>emptyList() : adInfo.getFilterWords();
        // The names array runs in the same order as words, so the click index addresses both.
        String[] names = new String[words.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = words.get(i).getName();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, (dialog, which) -> {
                    // The report goes out before the callback is told. It carries only the picked
                    // word, wrapped as a one-item list.
                    DislikeManager.getInstance().reportDislike(adInfo, Collections.singletonList(words.get(which)));
                    if (callback != null) {
                        callback.onSelected(which, names[which]);
                    }
                })
                .setOnCancelListener(dialog -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .show();
    }
}
