package com.umeng.umzid.pro;

import android.os.Build;
import android.text.TextUtils;

/** Device checks of this package. */
public final class DeviceChecks {

    private DeviceChecks() {
    }

    /** Whether the device names its model, so that per-device config entries can apply. */
    public static boolean hasModel() {
        return !TextUtils.isEmpty(Build.MODEL);
    }
}
