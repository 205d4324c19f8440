package com.bytedance.sdk.openadsdk;

/** The SDK's dislike of an ad, which the user gives a reason for. */
public interface TTAdDislike {

    /** Hears the reason that the user chose, or that the user left without one. */
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
