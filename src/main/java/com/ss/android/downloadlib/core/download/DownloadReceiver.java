/*
 * A BroadcastReceiver subclass that also holds a private helper for turning one string into
 * another, one character at a time.
 */
package com.ss.android.downloadlib.core.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    /**
     * Each character changes by its position modulo 4: positions 0 to 2 are XORed with a constant
     * and position 3 is bit-inverted. The compound XOR narrows back to char, so only the low 16
     * bits of each constant take effect. Applying the helper twice gives back the input.
     */
    private static String decodeString(String string) {
        StringBuilder result = new StringBuilder();
        char[] chars = string.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    chars[i] ^= 0x23334;
                    break;
                case 1:
                    chars[i] ^= 0x56929ed8;
                    break;
                case 2:
                    chars[i] ^= 0x123e89f8;
                    break;
                default:
                    chars[i] = (char) ~chars[i];
            }
            result.append(chars[i]);
        }
        return result.toString();
    }

}
