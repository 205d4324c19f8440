package com.bytedance.embedapplog.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native encryption of another library (whose code cannot be had): it encrypts with AES
 * under a key of this stand-in. Not the original algorithm; the servers of this project never decrypt it.
 */
public final class TTEncryptUtils {

    private static final byte[] KEY = "adhost-stand-in!".getBytes();

    private TTEncryptUtils() {
    }

    /** The first {@code length} bytes of data, encrypted; null when encryption fails. */
    public static byte[] a(byte[] data, int length) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(data, 0, length);
        } catch (Exception e) {
            return null;
        }
    }
}
