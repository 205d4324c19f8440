package com.umeng.download.pro;

import android.content.Intent;

/**
 * The host's chance to start an install intent itself; true when it did.
 */
public interface IntentHandler {
    boolean handle(Intent intent);
}
