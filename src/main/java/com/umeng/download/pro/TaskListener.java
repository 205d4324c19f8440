/*
 * Callback with two steps: start, which takes no arguments, and handle, which receives a
 * DownloadException. A private static helper maps each char through one of four XOR masks picked
 * by its index.
 */
package com.umeng.download.pro;

public interface TaskListener {
    void start();

    void handle(DownloadException e);

    // Reverses the per-position XOR applied to obfuscated strings.
    private static String decode(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] toCharArray = str.toCharArray();
        for (int i = 0; i < toCharArray.length; i++) {
            switch (i % 4) {
                case 0:
                    stringBuilder.append((char) (toCharArray[i] ^ 194849));
                    break;
                case 1:
                    stringBuilder.append((char) (toCharArray[i] ^ 1457073713));
                    break;
                case 2:
                    stringBuilder.append((char) (toCharArray[i] ^ 336717394));
                    break;
                default:
                    stringBuilder.append((char) (toCharArray[i] ^ -1));
                    break;
            }
        }
        return stringBuilder.toString();
    }
}
