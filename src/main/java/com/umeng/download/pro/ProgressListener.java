/*
 * Callback with a single onProgress method that receives two ints whose meaning is left to
 * implementers. A private static helper maps each char through an XOR mask chosen by its index
 * modulo 4.
 */
package com.umeng.download.pro;

public interface ProgressListener {
    void onProgress(int i, int i2);

    // Reverses the per-position XOR applied to obfuscated strings.
    private static String decode(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] toCharArray = str.toCharArray();
        for (int i = 0; i < toCharArray.length; i++) {
            switch (i % 4) {
                case 0:
                    stringBuilder.append((char) (toCharArray[i] ^ 301748));
                    break;
                case 1:
                    stringBuilder.append((char) (toCharArray[i] ^ 1505929991));
                    break;
                case 2:
                    stringBuilder.append((char) (toCharArray[i] ^ 1178331450));
                    break;
                default:
                    stringBuilder.append((char) (toCharArray[i] ^ -1));
                    break;
            }
        }
        return stringBuilder.toString();
    }
}
