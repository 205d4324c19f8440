package com.bytedance.sdk.openadsdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/** A main thread handler that hands its messages to a listener it holds weakly. */
public class WeakHandler extends Handler {

    /** Takes the handler's messages. */
    public interface MessageListener {
        void handleMsg(Message message);
    }

    private final WeakReference<MessageListener> listenerRef;

    public WeakHandler(MessageListener listener) {
        super(Looper.getMainLooper());
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message message) {
        MessageListener listener = listenerRef.get();
        if (listener != null) {
            listener.handleMsg(message);
        }
    }
}
