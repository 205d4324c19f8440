/*
 * Derives an integer key from two strings. Both are formatted into one string with a fixed
 * pattern, hashed with DownloadUtils2.md5, and the String.hashCode of that digest text becomes the
 * result. Null or empty input, or an empty digest, gives 0.
 */
package com.ss.android.socialbase.downloader.impls;

import android.text.TextUtils;

import com.umeng.download.pro.DownloadUtils2;

import com.ss.android.socialbase.downloader.downloader.FileChecker;

public class TaskKeyHasher implements FileChecker {

    @Override
    public int compareVersion(String pGroup, String serverResponse) {
        // Either argument being null or empty returns 0 at once.
        if (TextUtils.isEmpty(pGroup) || TextUtils.isEmpty(serverResponse)) {
            return 0;
        }

        final String etag = DownloadUtils2.md5(String.format(decodeString29("").intern(), pGroup, serverResponse));
        if (TextUtils.isEmpty(etag)) {
            return 0;
        }
        // The same pair of inputs always gives the same int. Reducing the digest to a 32-bit
        // hashCode means different pairs can share a key, and a real digest can also hash to 0.
        return etag.hashCode();
    }
    /**
     * Transforms each character of the argument with one of four fixed operations chosen by its
     * index modulo four, keeping the length.
     */
    private static String decodeString29(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
               case 0:
                    result.append((char)(chars[i] ^ 0x14e2c));
                    break;
               case 1:
                    result.append((char)(chars[i] ^ 0x32e095c));
                    break;
               case 2:
                    result.append((char)(chars[i] ^ 0x657a4f3e));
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
