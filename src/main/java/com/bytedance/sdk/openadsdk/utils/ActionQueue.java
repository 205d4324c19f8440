package com.bytedance.sdk.openadsdk.utils;

/** The host's queue of the SDK's prompts: each runs when the host lets it, and tells the queue when it is done. */
public interface ActionQueue {

    void enqueue(Callback callback);

    /** The running prompt is done; the next may run. */
    void finish();

    /** The stages of a prompt in the queue. */
    interface Callback {
        void onStart();

        void onExecute();

        void onFinish();

        void onSkip();

        void onTimeout();

        void onCancel();
    }
}
