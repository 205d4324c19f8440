package com.bytedance.sdk.openadsdk.core;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The settings exchange's encrypted payloads: AES/CBC under the MD5 of the key, the random IV ahead of the cipher
 * text, all in Base64.
 */
public final class PayloadCrypto {

    private PayloadCrypto() {
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        byte[] secret = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(secret, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    /** @return the payload of the text, or null without a key or when it fails */
    public static String encrypt(String text, String key) {
        if (text == null || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** @return the text of the payload, or null without a key or when it does not decrypt */
    public static String decrypt(String payload, String key) {
        if (TextUtils.isEmpty(payload) || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            byte[] in = Base64.decode(payload, Base64.NO_WRAP);
            byte[] iv = new byte[16];
            System.arraycopy(in, 0, iv, 0, iv.length);
            byte[] text = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(in, iv.length, in.length - iv.length);
            return new String(text, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
