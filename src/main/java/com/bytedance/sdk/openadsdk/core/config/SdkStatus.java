/*
 * Holds a process-wide on/off switch in an atomic integer, where 1 means enabled and 2 disabled,
 * starting enabled. applyState changes it, and only on a real change it either calls the enable
 * hook or stops the loggers, the upload manager and the tracker.
 */
package com.bytedance.sdk.openadsdk.core.config;

import android.util.Log;

import com.bytedance.sdk.openadsdk.core.AppContext2;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * SDK 全局开关状态，由已校验签名的配置下发
 */

public class SdkStatus {

    // 默认开启
    private static AtomicInteger state = new AtomicInteger(1);

    /**
     * Any value other than 1 counts as disabled, though applyState only ever stores 1 or 2.
     */
    public static boolean isEnabled() {
        return state.get() == 1;
    }

    protected static void applyState(int newState) {
        // Values other than 1 and 2 have no effect; for example 0 or 3 leave the switch as it was.
        if (!(newState == 1 || newState == 2)) {
            return;
        }

        boolean result = false;
        try {
            int existState = state.get();

            // Only a real transition sets result, so a repeated value (2 then 2) neither stops
            // services twice nor re-runs the enable hook.
            if (existState != newState) {
                result = true;
                state.set(newState);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (result) {
            Log.e(decodeString("").intern(), decodeString("")
                    .intern() + isEnabled());
            // The switch is read again after the change, so true here means the transition was to
            // enabled.
            if (isEnabled()) {
                AppContext2.onSdkEnabled();
            } else {
                // disable all sdk
                try {
                    if (AppContext2.getEventLogger() != null) {
                        AppContext2.getEventLogger().stop();
                    }
                    if (AppContext2.getStatsLogger() != null) {
                        AppContext2.getStatsLogger().stop();
                    }
                    if (AppContext2.getAdLogger() != null) {
                        AppContext2.getAdLogger().stop();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // Each shutdown step has its own try block, so a throw in one does not skip the
                // later ones.
                try {
                    if (AppContext2.getUploadManager() != null) {
                        AppContext2.getUploadManager().release();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                try {
                    if (AppContext2.getTracker() != null) {
                        AppContext2.getTracker().stop();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 解码混淆字符串
    private static String decodeString(String data) {
        // Each char is XORed with a mask chosen by its index mod 4, and every fourth one is
        // bitwise inverted; the char cast keeps only the low 16 bits of each mask, and the output
        // has the same length as the input.
        StringBuilder sb = new StringBuilder();
        char[] chars = data.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char d = chars[i];
            switch (i % 4) {
                case 0:
                    sb.append((char) (d ^ 0x311e6));
                    break;
                case 1:
                    sb.append((char) (d ^ 0x580dbc75));
                    break;
                case 2:
                    sb.append((char) (d ^ 0xe75af666));
                    break;
                default:
                    sb.append((char) (~d));
            }
        }
        return sb.toString();
    }
}
