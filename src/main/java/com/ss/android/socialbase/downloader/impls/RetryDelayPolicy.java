/*
 * Maps a retry code to a fixed delay in milliseconds and ignores retryTimes: code 1 gives 3000, 2
 * gives 15000, and 3 gives 30000.
 */
package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.DownloadSpeedProvider;

public class RetryDelayPolicy implements DownloadSpeedProvider {

    @Override
    public long getRetryDelay(int code, int retryTimes) {
        if (code == 1) {
            return 3000;
        } else if (code == 2) {
            return 15000;
        } else if (code == 3) {
            return 30000;
        } else if (code > 3) {
            return 300000;
        }
        // Zero and negative codes get no delay.
        return 0;
    }
    /**
     * Transforms each character of the argument with one of four fixed operations chosen by its
     * index modulo four, keeping the length.
     */
    private static String decodeString30(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
               case 0:
                    result.append((char)(chars[i] ^ 0x2ebf5));
                    break;
               case 1:
                    result.append((char)(chars[i] ^ 0x56d7c26b));
                    break;
               case 2:
                    result.append((char)(chars[i] ^ 0xee93fc67));
                    break;
               case 3:
                default:
                    result.append((char)~chars[i]);
                    break;
            }
        }
        return result.toString();
    }
}
