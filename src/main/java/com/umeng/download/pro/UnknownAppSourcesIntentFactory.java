package com.umeng.download.pro;

import android.content.Context;

/**
 * The unknown-sources settings screen of Android 8 and later, for this app.
 */
public class UnknownAppSourcesIntentFactory extends ServiceIntentFactory {
    public UnknownAppSourcesIntentFactory(Context context) {
        super(context, null);
    }
}
