package com.umeng.download.pro;

import android.os.Message;

/** Gets the messages of a TransformHandler. */
public interface MessageHandler {

    void handleMessage(Message msg);
}
