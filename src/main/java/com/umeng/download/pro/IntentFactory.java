package com.umeng.download.pro;

import android.content.Intent;

/**
 * Builds the intent of one settings or launch screen.
 */
public interface IntentFactory {
    Intent buildIntent();
}
