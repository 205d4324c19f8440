/*
 * Turns a requested retry count and a network quality level into the retry count to use. Poor or
 * worse networks get one retry, moderate ones get one fewer than requested, and all others keep
 * the count unchanged.
 */
package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.DownloadInterceptor;
import com.umeng.download.pro.NetworkQuality;

public class DefaultRetryPolicy implements DownloadInterceptor {
    
    @Override
    public int intercept(int retryCount, NetworkQuality networkType) {
        // This compares enum positions, so every constant declared at or before POOR returns 1
        // whatever retryCount is. A null networkType throws NullPointerException here.
        if (networkType.ordinal() <= NetworkQuality.POOR.ordinal()) {
            return 1;
        }
        if (networkType == NetworkQuality.MODERATE) {
            // No lower bound is applied, so retryCount 3 gives 2 and retryCount 0 gives -1.
            return retryCount - 1;
        }
        return retryCount;
    }

    // Decodes an obfuscated string literal
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x461db));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x588132bc));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xba9ade18));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
