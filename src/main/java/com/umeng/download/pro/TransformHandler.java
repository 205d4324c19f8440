package com.umeng.download.pro;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/** A Handler that passes its messages to a MessageHandler it does not keep alive. */
public class TransformHandler extends Handler {

    /** Rewrites the URL of each request before the queue sends it. */
    public interface TextTransformer {
        String transformText(String text);
    }

    private final WeakReference<MessageHandler> target;

    public TransformHandler(Looper looper, MessageHandler target) {
        super(looper);
        this.target = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageHandler handler = target.get();
        if (handler != null && msg != null) {
            handler.handleMessage(msg);
        }
    }
}
