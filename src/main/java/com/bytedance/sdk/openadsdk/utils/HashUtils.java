package com.bytedance.sdk.openadsdk.utils;

import com.umeng.download.pro.DownloadUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests in lower-case hex, the ad SDK's cache keys and file checks. */
public final class HashUtils {

    /** @return the digest of the text, or null for null or empty text. */
    public static String md5(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        MessageDigest digest = newDigest();
        return DownloadUtils2.bytesToHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** @return the digest of the file's bytes, or null when it can't be read. */
    public static String fileMd5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest digest = newDigest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
        } catch (IOException e) {
            LogUtils.error("HashUtils", "fileMd5", e);
            return null;
        }
        return DownloadUtils2.bytesToHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
