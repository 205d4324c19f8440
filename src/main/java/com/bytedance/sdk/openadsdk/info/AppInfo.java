/*
 * Static facade gathering app and SDK identity values: version, device id and process name come
 * from utility classes, using the global context from AppContext2 except where a context is passed
 * in, and the SDK name comes from the SdkConfig singleton.
 */
package com.bytedance.sdk.openadsdk.info;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.SdkConfig;
import com.bytedance.sdk.openadsdk.utils.NetworkUtils;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.AppInfoUtils;

public class AppInfo {
    public static String getAppVersion() {
        return AppInfoUtils.getAppVersion(AppContext2.getContext());
    }

    public static String getSdkName() {
        return SdkConfig.getInstance().getSdkName();
    }

    public static String getDeviceId() {
        return NetworkUtils.getDeviceId(AppContext2.getContext());
    }

    /**
     * Only this accessor takes its context from the caller.
     */
    public static String getProcessName(Context context) {
        return AppInfoUtils.getProcessName(context);
    }

    /**
     * Each of these three returns a fixed string built by xorChars; intern makes repeated calls
     * return the same String instance.
     */
    public static String getStaticValue() {
        return xorChars("").intern();
    }

    public static String getPresetValue() {
        return xorChars("").intern();
    }

    public static String getConstantValue() {
        return xorChars("").intern();
    }

    // Decodes a string by XOR-ing each char with a key chosen by its position.
    private static String xorChars(String s) {
        final StringBuilder sb = new StringBuilder();
        char c;
        final char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            c = chars[i];
            switch (i % 4) {
                case 0:
                    sb.append((char) (c ^ 0x24555));
                    break;
                case 1:
                    sb.append((char) (c ^ 0x569489e2));
                    break;
                case 2:
                    sb.append((char) (c ^ 0x141bcf01));
                    break;
                default:
                    sb.append((char) (~c));
                    break;
            }
        }
        return sb.toString();
    }
}
