/*
 * Gives StreamResponse implementers empty default handlers for errors and byte progress, so a
 * subclass overrides only the notifications it needs.
 */
package com.umeng.download.pro;

public abstract class AbstractCallback implements StreamResponse {
    public void onError(Throwable exception) {}
    public void onProgress(long curBytes) {}

    // Decodes an obfuscated string literal.
    private static String decodeText(String s) {
        // Each character is XORed with one of three constants picked by index mod 4, and every
        // fourth character is bitwise-inverted; the char cast keeps only the low 16 bits of each
        // constant.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x23dcc));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x5693a1fe));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x13c758e4));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
