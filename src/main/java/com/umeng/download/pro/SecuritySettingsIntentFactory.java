package com.umeng.download.pro;

import android.content.Context;

/**
 * The security settings screen, where systems before Android 8 allow unknown sources.
 */
public class SecuritySettingsIntentFactory extends ServiceExtrasIntentFactory {
    public SecuritySettingsIntentFactory(Context context) {
        super(context, null);
    }
}
