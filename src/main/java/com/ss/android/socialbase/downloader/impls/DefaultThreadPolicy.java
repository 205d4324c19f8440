/*
 * Progress calculator that ignores the total length and answers 1 for any input, including zero or
 * negative lengths. It also carries a private character-by-character string decoder.
 */
package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.ProgressCalculator;

public class DefaultThreadPolicy implements ProgressCalculator {
    
    @Override
    public int computeProgress(long totalLength) {
        return 1;
    }

    // Decodes an obfuscated string literal
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        // Each character is XORed with one of three keys, chosen by its index modulo 4. Every
        // fourth character is bitwise complemented instead. Each result is cut back to a char.
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x44d19));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x587e92a6));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xb75a8760));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
