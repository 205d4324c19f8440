/*
 * Callbacks for a video view: a progress report with a mute flag that returns a boolean, play and
 * pause events, integer state changes, and a target view's bounds given as offsets in that view
 * plus width and height.
 */
package com.bytedance.sdk.openadsdk.core.video.controller;

import android.view.View;

public interface VideoViewListener {

    // Decodes an obfuscated string literal
    private static String xorDecode(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The index modulo 4 picks the transform: XOR with one of three constants, or bitwise
            // complement for every fourth char.
            switch (i % 4) {
                case 0:
                    result.append((char)(chars[i] ^ 0x47625));
                    break;
                case 1:
                    result.append((char)(chars[i] ^ 0x588d0bc9));
                    break;
                case 2:
                    result.append((char)(chars[i] ^ 0xebefee1c));
                    break;
                default:
                    result.append((char)(~chars[i]));
                    break;
            }
        }
        return result.toString();
    }

    boolean handleProgress(long current, boolean mute);

    void onVideoPlay();

    void onVideoPause();

    void onStateChanged(int state);

    void updateViewBounds(View target, int offsetXInView, int offsetYInView, int wid, int hei);
}
