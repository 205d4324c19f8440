package com.bytedance.sdk.openadsdk.multipro;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Carries text inside a provider uri: URL-safe Base64 of its UTF-8 bytes. */
public final class DataCodec {

    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private DataCodec() {
    }

    public static String encode(String text) {
        return text == null ? null : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), FLAGS);
    }

    /** @return the text that encode carried, or null when the value is no such text */
    public static String decode(String value) {
        try {
            return value == null ? null : new String(Base64.decode(value, FLAGS), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
