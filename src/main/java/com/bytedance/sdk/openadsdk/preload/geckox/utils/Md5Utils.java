/*
 * Checks a stream's MD5 against an expected hex string.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.utils;

import java.io.InputStream;
import java.security.MessageDigest;

public final class Md5Utils {

    private Md5Utils() {
    }

    /** Reads the stream to its end and throws when its MD5 is not the one expected. */
    public static void check(InputStream in, String expectedMd5) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[8192];
        int n;
        // The stream is read to its end but not closed; the caller keeps ownership of it.
        while ((n = in.read(buffer)) != -1) {
            digest.update(buffer, 0, n);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Masking with 0xff and formatting with %02x gives two lowercase hex digits per byte,
            // 32 in all. The compare ignores case, so an uppercase expected value still matches.
            hex.append(String.format("%02x", b & 0xff));
        }
        // A null expected value always fails, and only after the whole stream has been read.
        if (expectedMd5 == null || !hex.toString().equalsIgnoreCase(expectedMd5)) {
            throw new RuntimeException("md5 mismatch: expected " + expectedMd5 + ", got " + hex);
        }
    }
}
